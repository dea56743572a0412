package com.soldevia.service;

import android.content.Intent;

import com.cyrara.nxoueur.MIUIEnterPassActivity;

/**
 * Lock service for Xiaomi phones, where an overlay window isn't allowed: a locked app in front
 * starts MIUIEnterPassActivity instead of the overlay, and MIUIGuardService is the guard it keeps
 * running.
 */
public class MIUIAppLockService extends AppLockService {

	public MIUIAppLockService() {
		guardClass = MIUIGuardService.class;
	}

	@Override
	void ListenLockedActivity() {
		String lockedPackage = currentActivityPackage;
		super.ListenLockedActivity();
		// The lock screen is this app's own; while it is in front the locked app stays the
		// current one, so returning to it after the right pattern does not lock it again.
		if (getPackageName().equals(activityPackage)) {
			currentActivityPackage = lockedPackage;
		}
	}

	@Override
	void showGestureLockView() {
		Intent intent = new Intent(getApplicationContext(), MIUIEnterPassActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("active", currentActivityPackage);
		startActivity(intent);
	}
}
