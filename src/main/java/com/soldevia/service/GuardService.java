package com.soldevia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps AppLockService running: every 5 s it starts the lock service when that is not among the
 * running services, as AppLockService.guardGuardService does the other way round.
 */
public class GuardService extends Service {

	// the lock service this guard keeps running
	Class<? extends Service> lockClass = AppLockService.class;
	boolean threadExit = false;
	Thread keepThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate this service after it has been killed.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Started in onCreate, so one polling loop runs per service instance, however often it is
		// started.
		keepThread = new Thread() {

			@Override
			public void run() {
				// ends after the sleep during which onDestroy sets threadExit
				while (!threadExit) {
					guardLockService();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		keepThread.start();
	}

	@Override
	public void onDestroy() {
		threadExit = true;
		super.onDestroy();
	}

	private void guardLockService() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service. A match on the class name counts as
		// running.
		for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (lockClass.getName().equals(info.service.getClassName())) {
				return;
			}
		}
		// Reached only when no running service matched lockClass.
		startService(new Intent(getApplicationContext(), lockClass));
	}
}
