package com.cyrara.nxoueur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);



	@Test
	public void firstLaunchSetsUpAndGoesToTheGuide() {
		// setup runs the launch through resume, so everything done at launch can be checked
		// directly.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
		assertEquals("应用锁", broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(sp.getBoolean("isFirstIn", true));
		assertTrue(sp.getBoolean("isOpenLock", false));
		assertFalse(sp.getBoolean("isBitch", false));
		assertTrue(app.getDatabasePath("applock.db").exists());

		// Nothing is started at once: the next screen comes only after a delay that two seconds of
		// main looper time cover.
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(TransferActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterLaunchesGoToSetPassOrMain() {
		// After the first launch, the next screen depends only on whether a pass has been set.
		sp.edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(SetPassActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		sp.edit().putBoolean("isSetPass", true).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivityForVOne.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The shortcut is sent only on the first launch.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void xiaomiIsMarked() {
		// The flag is set from Build.MANUFACTURER as read when the welcome screen launches.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(sp.getBoolean("isBitch", false));
	}
}
