package com.soldevia.service;

import android.content.Intent;

import com.cyrara.nxoueur.MIUIEnterPassActivity;

/**
 * Lock service for Xiaomi phones, where an overlay window isn't allowed: a locked app in front
 * starts MIUIEnterPassActivity instead of the overlay, and MIUIGuardService is the guard it keeps
 * running. The lock activity hands on the package whose lock screen was passed; only that one is
 * let back in without asking again.
 */
public class MIUIAppLockService extends AppLockService {

	// the package whose lock screen was passed, set by MIUIEnterPassActivity
	public static volatile String passedPackage;

	public MIUIAppLockService() {
		// Makes the base class keep MIUIGuardService running instead of GuardService.
		guardClass = MIUIGuardService.class;
	}

	@Override
	void ListenLockedActivity() {
		// A passed package is made the current one again, so returning to it does not lock it. It
		// is kept while this app's own lock screen is closing and dropped once any other package
		// is in front; from then on the poll keeps the passed app current only while it stays in
		// front. In intelligent mode it stays unlocked until the screen goes off. A lock screen
		// left without the right pattern leaves the app to be locked when it comes back.
		String passed = passedPackage;
		// passedPackage is read once, so a write from the lock activity during this call can't
		// change what is used here.
		if (passed != null) {
			currentActivityPackage = passed;
		}
		super.ListenLockedActivity();
		if (passed != null && !getPackageName().equals(activityPackage)) {
			passedPackage = null;
			if (intelliFlag) {
				intelliPackages.add(passed);
			}
		}
	}

	@Override
	void showGestureLockView() {
		Intent intent = new Intent(getApplicationContext(), MIUIEnterPassActivity.class);
		// Required to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package to lock travels as "active", so the lock activity can hand it back through
		// passedPackage.
		intent.putExtra("active", currentActivityPackage);
		startActivity(intent);
	}
}
