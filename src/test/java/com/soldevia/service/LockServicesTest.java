package com.soldevia.service;

import static com.cyrara.nxoueur.UserActions.drawPattern;
import static com.cyrara.nxoueur.UserActions.installApp;
import static com.cyrara.nxoueur.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrara.nxoueur.ForgetPassActivity;
import com.cyrara.nxoueur.MIUIEnterPassActivity;
import com.cyrara.nxoueur.R;
import com.soldevia.db.DBOperation;
import com.soldevia.tool.Md5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	private final List<ServiceController<? extends Service>> running = new ArrayList<ServiceController<? extends Service>>();

	@Before
	public void setUp() {
		installApp("com.example.mail", "邮件");
		installApp("com.example.notes", "便签");
		// Of the two installed apps, only the mail app is locked; the notes app serves as an
		// unlocked app to switch to.
		new DBOperation(app).insertAppInfo("com.example.mail");
		// The stored pass is what Md5Utils gives for the pattern "1478", the one tests draw to
		// unlock.
		sp.edit().putString("gesturePass", new Md5Utils().toMd5("1478", "")).commit();
	}

	@After
	public void tearDown() throws InterruptedException {
		for (ServiceController<? extends Service> controller : running) {
			// The lock service's worker thread is joined after destroy, so it cannot keep polling
			// into the next test.
			controller.destroy();
			Service service = controller.get();
			if (service instanceof AppLockService) {
				((AppLockService) service).thread.join();
			}
		}
	}

	private <T extends Service> T start(Class<T> serviceClass) {
		ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
		running.add(controller);
		return controller.get();
	}

	private void foreground(String packageName) {
		// The services poll the running processes, so a single process at foreground importance
		// makes that package the app in front.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	private static View overlay(AppLockService service) {
		if (service.windowsManager == null) {
			return null;
		}
		// The overlay is the first view the service has added to its window manager; with none
		// added, there is no overlay.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.windowsManager)).getViews();
		return views.isEmpty() ? null : views.get(0);
	}

	/** Moves to another app and back, once the service has seen the other app. */
	private void leaveAndReturn(final AppLockService service) throws InterruptedException {
		foreground("com.example.notes");
		// While an unlocked app is in front, the service is expected to report "hello" instead of
		// its package.
		waitFor(() -> "hello".equals(service.currentActivityPackage));
		foreground("com.example.mail");
		waitFor(() -> "com.example.mail".equals(service.currentActivityPackage));
	}

	/** Brings the Xiaomi lock screen started for a locked app to the front, as the system does. */
	private MIUIEnterPassActivity lockScreen(final MIUIAppLockService service, String locked) throws InterruptedException {
		// The lock screen is started from a worker thread, so the test waits for it to show up in
		// the queue.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(locked, lock.getStringExtra("active"));
		// The system would bring the lock screen to the front; here the app's own package is put
		// in front, and the test waits until the service has seen it.
		foreground(app.getPackageName());
		waitFor(() -> app.getPackageName().equals(service.activityPackage));
		return Robolectric.buildActivity(MIUIEnterPassActivity.class, lock).setup().get();
	}

	private String nextStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void overlayCoversALockedApp() throws Exception {
		foreground("com.example.mail");
		final AppLockService service = start(AppLockService.class);
		waitFor(() -> overlay(service) != null);
		View overlay = overlay(service);
		assertEquals("邮件", ((TextView) overlay.findViewById(R.id.enterpass_tv_appname)).getText().toString());
		// Starting the lock service also starts its guard.
		assertEquals(GuardService.class.getName(), nextStartedService());

		// The pattern "1236" is not the stored one, so the overlay stays and shows the wrong pass
		// text.
		drawPattern(overlay.findViewById(R.id.enterpass_view_gpv), "1236");
		assertEquals(app.getString(R.string.enterpass_wrongpass),
				((TextView) overlay.findViewById(R.id.enterpass_tv_text)).getText().toString());
		drawPattern(overlay.findViewById(R.id.enterpass_view_gpv), "1478");
		waitFor(() -> overlay(service) == null);

		// back to the locked app: asked again; leaving it unlocked takes the overlay away
		leaveAndReturn(service);
		waitFor(() -> overlay(service) != null);
		foreground("com.example.notes");
		waitFor(() -> overlay(service) == null);
	}

	@Test
	public void intelligentModeAsksOnceUntilTheScreenGoesOff() throws Exception {
		sp.edit().putBoolean("isIntelligence", true).commit();
		foreground("com.example.mail");
		final AppLockService service = start(AppLockService.class);
		waitFor(() -> overlay(service) != null);
		drawPattern(overlay(service).findViewById(R.id.enterpass_view_gpv), "1478");
		waitFor(() -> overlay(service) == null);

		leaveAndReturn(service);
		// This gives the service time to poll the app in front and show an overlay if it were
		// going to.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay(service));

		// Turning the screen off clears the passed state, so the next check asks again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> overlay(service) != null);
	}

	@Test
	public void xiaomiVariantStartsTheLockActivity() throws Exception {
		// A second launcher activity in the mail package; the lock screen is expected to join both
		// labels with "/".
		installApp("com.example.mail", "日历");
		foreground("com.example.mail");
		final MIUIAppLockService service = start(MIUIAppLockService.class);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(MIUIEnterPassActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.example.mail", lock.getStringExtra("active"));
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a service.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(MIUIGuardService.class.getName(), nextStartedService());

		// the lock screen is in front; after the right pattern the app is back and asks no more
		MIUIEnterPassActivity enterPass = Robolectric.buildActivity(MIUIEnterPassActivity.class, lock).setup().get();
		foreground(app.getPackageName());
		assertEquals("日历/邮件", ((TextView) enterPass.findViewById(R.id.enterpass_tv_appname)).getText().toString());
		drawPattern(enterPass.findViewById(R.id.enterpass_view_gpv), "1478");
		assertTrue(enterPass.isFinishing());
		waitFor(() -> app.getPackageName().equals(service.activityPackage));
		foreground("com.example.mail");
		waitFor(() -> "com.example.mail".equals(service.activityPackage));
		Thread.sleep(600);
		assertNull(shadowOf(app).peekNextStartedActivity());

		leaveAndReturn(service);
		// forgotten pattern: back from the recovery screen, the app is locked again
		MIUIEnterPassActivity forget = lockScreen(service, "com.example.mail");
		forget.findViewById(R.id.enterpass_tv_forgetpass).performClick();
		assertEquals(ForgetPassActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(forget.isFinishing());
		foreground("com.example.mail");
		MIUIEnterPassActivity again = lockScreen(service, "com.example.mail");
		// Back from the lock screen goes to the home screen instead of returning to the locked
		// app.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(again.isFinishing());
	}

	@Test
	public void intelligentModeOnTheXiaomiVariant() throws Exception {
		sp.edit().putBoolean("isIntelligence", true).commit();
		new DBOperation(app).insertAppInfo("com.example.notes");
		final MIUIAppLockService service = start(MIUIAppLockService.class);
		for (String locked : Arrays.asList("com.example.mail", "com.example.notes")) {
			foreground(locked);
			drawPattern(lockScreen(service, locked).findViewById(R.id.enterpass_view_gpv), "1478");
			// After passing, the locked app is put back in front of the lock screen, as happens
			// when the lock screen closes.
			foreground(locked);
			waitFor(() -> locked.equals(service.activityPackage));
		}

		// both passed: back to the mail, not asked until the screen goes off
		foreground("com.example.mail");
		waitFor(() -> "com.example.mail".equals(service.currentActivityPackage));
		Thread.sleep(600);
		assertNull(shadowOf(app).peekNextStartedActivity());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		drawPattern(lockScreen(service, "com.example.mail").findViewById(R.id.enterpass_view_gpv), "1478");

		// the screen goes off while the lock screen is closing: asked again
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		foreground("com.example.mail");
		lockScreen(service, "com.example.mail");
	}

	@Test
	public void guardsStartTheirLockServiceWhenItIsNotRunning() throws Exception {
		final GuardService guard = start(GuardService.class);
		// A timed wait means the keep thread has done its first check and is sleeping between
		// checks.
		waitFor(() -> guard.keepThread.getState() == Thread.State.TIMED_WAITING);
		assertEquals(AppLockService.class.getName(), nextStartedService());

		final MIUIGuardService miuiGuard = start(MIUIGuardService.class);
		waitFor(() -> miuiGuard.keepThread.getState() == Thread.State.TIMED_WAITING);
		assertEquals(MIUIAppLockService.class.getName(), nextStartedService());

		// both running: neither starts the other again
		ActivityManager.RunningServiceInfo lock = new ActivityManager.RunningServiceInfo();
		lock.service = new ComponentName(app, AppLockService.class);
		ActivityManager.RunningServiceInfo guarding = new ActivityManager.RunningServiceInfo();
		guarding.service = new ComponentName(app, GuardService.class);
		// Listed as running services, both are found by the guard's and the lock service's checks,
		// so neither starts the other.
		shadowOf(am).setServices(Arrays.asList(lock, guarding));
		final GuardService quiet = start(GuardService.class);
		final AppLockService quietLock = start(AppLockService.class);
		waitFor(() -> quiet.keepThread.getState() == Thread.State.TIMED_WAITING
				&& quietLock.keepThread.getState() == Thread.State.TIMED_WAITING);
		assertNull(nextStartedService());
	}
}
