package com.soldevia.service;

/**
 * Keeps MIUIAppLockService running, as GuardService does for AppLockService.
 */
public class MIUIGuardService extends GuardService {

	public MIUIGuardService() {
		// Only the watched class differs. The 5 s loop comes from GuardService.
		lockClass = MIUIAppLockService.class;
	}
}
