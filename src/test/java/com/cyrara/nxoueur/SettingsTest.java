package com.cyrara.nxoueur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.soldevia.receiver.MyDeviceAdminReceiver;
import com.soldevia.service.AppLockService;
import com.soldevia.service.GuardService;
import com.soldevia.service.MIUIAppLockService;
import com.soldevia.service.MIUIGuardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test its own application, and shadowOf(app) keeps the queues of started
 * and stopped services and activities that the helpers below read in order.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);
	private final ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
	private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	@Before
	public void setUp() {
		// Each test starts with the lock switched on, so the first tap on the lock row turns it
		// off.
		sp.edit().putBoolean("isFrontend", true).putBoolean("isRemind", true).putBoolean("isOpenLock", true).commit();
	}

	private String started() {
		// These queues are first in, first out, so consecutive calls check the order in which the
		// screen started or stopped services.
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	private String stopped() {
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	private String opened() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/** The rows that SettingsActivity and SettingsFragment share, tapped in the settings view. */
	private void rowsWork(View settings, ActivityController<?> host) {
		ToggleButton openLock = settings.findViewById(R.id.settings_tb_openlock);
		assertTrue(openLock.isChecked());
		settings.findViewById(R.id.settings_item_openlock).performClick();
		assertFalse(openLock.isChecked());
		assertFalse(sp.getBoolean("isOpenLock", true));
		// Turning the lock off stops the guard before the lock service.
		assertEquals(GuardService.class.getName(), stopped());
		assertEquals(AppLockService.class.getName(), stopped());

		// with the lock off, the intelligent mode is only stored
		settings.findViewById(R.id.settings_item_intelligence).performClick();
		assertTrue(sp.getBoolean("isIntelligence", false));
		assertTrue(((ToggleButton) settings.findViewById(R.id.settings_tb_intelligence)).isChecked());
		// This start queue must be empty here, so any service started earlier by the host has to
		// be taken off first.
		assertNull(shadowOf(app).getNextStartedService());

		settings.findViewById(R.id.settings_item_openlock).performClick();
		assertTrue(sp.getBoolean("isOpenLock", false));
		// Turning the lock on starts the lock service before its guard, the reverse of the stop
		// order.
		assertEquals(AppLockService.class.getName(), started());
		assertEquals(GuardService.class.getName(), started());

		// with the lock on, the lock service restarts to read the new mode
		settings.findViewById(R.id.settings_item_intelligence).performClick();
		assertFalse(sp.getBoolean("isIntelligence", true));
		assertEquals(AppLockService.class.getName(), stopped());
		assertEquals(AppLockService.class.getName(), started());

		settings.findViewById(R.id.settings_item_keepon).performClick();
		// Tapping the row only asks for admin rights through the system screen; nothing is active
		// until the user agrees.
		Intent addAdmin = shadowOf(app).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
		assertEquals(admin, addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(app.getString(R.string.settings_keepon_info),
				addAdmin.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		// the user agrees on the system screen and comes back
		shadowOf(dpm).setActiveAdmin(admin);
		// The toggle reads the admin state again on resume, so it changes only after pause and
		// resume.
		host.pause().resume();
		assertTrue(((ToggleButton) settings.findViewById(R.id.settings_tb_keepon)).isChecked());
		// With the admin active, a second tap removes it directly, without a system screen.
		settings.findViewById(R.id.settings_item_keepon).performClick();
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(((ToggleButton) settings.findViewById(R.id.settings_tb_keepon)).isChecked());

		settings.findViewById(R.id.settings_item_alterpass).performClick();
		assertEquals(AlterPassActivity.class.getName(), opened());
		settings.findViewById(R.id.settings_item_getbackpass).performClick();
		assertEquals(CheckPassActivity.class.getName(), opened());
		settings.findViewById(R.id.settings_item_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), opened());
		settings.findViewById(R.id.settings_item_aboutus).performClick();
		assertEquals(AboutusActivity.class.getName(), opened());
	}

	@Test
	public void settingsScreen() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		rowsWork(settings.getWindow().getDecorView(), controller);

		settings.findViewById(R.id.settings_item_hidepass).performClick();
		assertTrue(sp.getBoolean("isHidePass", false));
		settings.findViewById(R.id.settings_item_hidepass).performClick();
		assertFalse(sp.getBoolean("isHidePass", true));
		assertFalse(((ToggleButton) settings.findViewById(R.id.settings_tb_hidepass)).isChecked());

		// The back area finishes the screen rather than starting another.
		settings.findViewById(R.id.settings_rl_backarea).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void settingsPageOfTheFourTabScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity starts the lock service on setup; taking it off the queue here keeps
		// rowsWork's check for no started service valid.
		assertEquals(AppLockService.class.getName(), started());
		controller.get().findViewById(R.id.main_rb_settings).performClick();
		// The tab switch commits its fragment transaction on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The root view of a row inside the fragment is the whole window, which is what rowsWork
		// searches.
		rowsWork(controller.get().findViewById(R.id.settings_item_openlock).getRootView(), controller);
	}

	@Test
	public void xiaomiUsesItsOwnServices() {
		// With isBitch set, the settings screen switches the MIUI services, in the same order as
		// the plain ones.
		sp.edit().putBoolean("isBitch", true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_item_openlock).performClick();
		assertEquals(MIUIGuardService.class.getName(), stopped());
		assertEquals(MIUIAppLockService.class.getName(), stopped());
		settings.findViewById(R.id.settings_item_openlock).performClick();
		assertEquals(MIUIAppLockService.class.getName(), started());
		assertEquals(MIUIGuardService.class.getName(), started());
	}

	@Test
	public void deviceAdminReceiver() {
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经激活设备管理器", ShadowToast.getTextOfLatestToast());

		final CharSequence[] warning = new CharSequence[1];
		// An ordered broadcast lets a result receiver run after MyDeviceAdminReceiver and read the
		// warning it leaves in the result extras.
		app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The array is only a holder, because the anonymous receiver can write
						// only to an effectively final variable.
						warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
					}
				}, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确定要取消激活设备管理器?", warning[0]);

		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经取消激活设备管理器", ShadowToast.getTextOfLatestToast());
	}
}
