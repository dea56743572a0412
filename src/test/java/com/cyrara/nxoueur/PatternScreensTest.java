package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.drawPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.soldevia.tool.Md5Utils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drawing, repeating and entering the gesture pattern, and when the entry lock comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void settingThePassword() {
		SetPassActivity setPass = Robolectric.buildActivity(SetPassActivity.class).setup().get();
		// Three points are too few. The screen says so and opens nothing.
		drawPattern(setPass.findViewById(R.id.setpass_view_gpv), "123");
		assertEquals(setPass.getString(R.string.setpass_lesspass),
				((TextView) setPass.findViewById(R.id.setpass_tv_text)).getText().toString());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// An accepted pattern closes this screen and opens the repeat screen.
		drawPattern(setPass.findViewById(R.id.setpass_view_gpv), "14789");
		assertTrue(setPass.isFinishing());
		Intent repeat = nextStarted();
		assertEquals(RepeatPassActivity.class.getName(), repeat.getComponent().getClassName());

		RepeatPassActivity repeatPass = Robolectric.buildActivity(RepeatPassActivity.class, repeat).setup().get();
		drawPattern(repeatPass.findViewById(R.id.repeatpass_view_gpv), "14785");
		assertEquals(repeatPass.getString(R.string.repeatpass_wrongpass),
				((TextView) repeatPass.findViewById(R.id.repeatpass_tv_text)).getText().toString());
		// A repeat that does not match saves nothing.
		assertFalse(sp.getBoolean("isSetPass", false));

		drawPattern(repeatPass.findViewById(R.id.repeatpass_view_gpv), "14789");
		assertTrue(sp.getBoolean("isSetPass", false));
		// The stored value is what toMd5 returns for the digits with an empty second argument, not
		// the digits themselves.
		assertEquals(new Md5Utils().toMd5("14789", ""), sp.getString("gesturePass", null));
		assertTrue(sp.getBoolean("isFrontend", false));
		assertEquals(MainActivityForVOne.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unlockingTheAppOnEntry() {
		// With a pattern stored and isFrontend not set, opening a guarded screen starts
		// EnterPassActivity.
		sp.edit().putString("gesturePass", new Md5Utils().toMd5("2589", "")).commit();
		Robolectric.buildActivity(TroubleActivity.class).setup();
		Intent lock = nextStarted();
		assertEquals(EnterPassActivity.class.getName(), lock.getComponent().getClassName());

		EnterPassActivity enterPass = Robolectric.buildActivity(EnterPassActivity.class, lock).setup().get();
		TextView text = enterPass.findViewById(R.id.enterpass_tv_text);
		// Two points are rejected as too short. Four points that do not match are rejected as
		// wrong, and the lock stays open.
		drawPattern(enterPass.findViewById(R.id.enterpass_view_gpv), "25");
		assertEquals(enterPass.getString(R.string.enterpass_lesspass), text.getText().toString());
		drawPattern(enterPass.findViewById(R.id.enterpass_view_gpv), "2587");
		assertEquals(enterPass.getString(R.string.enterpass_wrongpass), text.getText().toString());
		assertFalse(enterPass.isFinishing());

		// Back is consumed: the task moves to the back and the lock screen is not finished.
		assertTrue(enterPass.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(enterPass).isTaskMovedToBack());
		assertFalse(enterPass.isFinishing());

		drawPattern(enterPass.findViewById(R.id.enterpass_view_gpv), "2589");
		assertTrue(sp.getBoolean("isFrontend", false));
		assertTrue(enterPass.isFinishing());

		// unlocked: resuming the guarded screen asks no more, until home or screen-off
		ActivityController<TroubleActivity> trouble = Robolectric.buildActivity(TroubleActivity.class).setup();
		assertNull(shadowOf(app).peekNextStartedActivity());
		// home: recent versions then list only this app's process, no longer in the foreground
		trouble.pause();
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The process is reported as cached before stop, so the stop sees the app leave the
		// foreground and clears isFrontend.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
		trouble.stop();
		assertFalse(sp.getBoolean("isFrontend", true));
		trouble.restart().resume();
		assertEquals(EnterPassActivity.class.getName(), nextStarted().getComponent().getClassName());

		sp.edit().putBoolean("isFrontend", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The screen-off receiver runs only when the main looper is idled.
		ShadowLooper.idleMainLooper();
		assertFalse(sp.getBoolean("isFrontend", true));

		EnterPassActivity again = Robolectric.buildActivity(EnterPassActivity.class).setup().get();
		// "Forgot pattern" opens the recovery screen and closes the lock without setting
		// isFrontend.
		again.findViewById(R.id.enterpass_tv_forgetpass).performClick();
		assertEquals(ForgetPassActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
		assertFalse(sp.getBoolean("isFrontend", true));
	}
}
