package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.installApp;
import static com.cyrara.nxoueur.UserActions.page;
import static com.cyrara.nxoueur.UserActions.tap;
import static com.cyrara.nxoueur.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ToggleButton;

import com.soldevia.db.DBOperation;
import com.soldevia.fragment.AppLockFragment;
import com.soldevia.fragment.PhotoLockFragment;
import com.soldevia.fragment.SettingsFragment;
import com.soldevia.fragment.VideoLockFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Four bottom tabs of MainActivity, each backed by its own fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		installApp("com.sina.weibo", "微博");
		installApp("com.example.notes", "便签");
		// isRemind true keeps the first-use reminder from opening over the main screen.
		sp.edit().putBoolean("isFrontend", true).putBoolean("isRemind", true).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}


	/**
	 * Runs pending main-looper work so fragment transactions have applied, then returns the one
	 * visible fragment. Null slots in the list are skipped.
	 */
	private Fragment shown() {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				assertTrue("one page at a time", shown == null);
				shown = fragment;
			}
		}
		return shown;
	}

	@Test
	public void bottomTabsShowTheFourPagesAndKeepThem() throws Exception {
		Fragment appLock = shown();
		assertTrue(appLock instanceof AppLockFragment);
		FragmentManager lists = appLock.getChildFragmentManager();
		// The list order is not the install order: notes comes before weibo.
		assertEquals("[便签, 微博]", page(lists, R.id.applock_viewpager_list, 1).toString());
		tap(lists, R.id.applock_viewpager_list, 1, "便签");
		assertEquals("便签已加锁", ShadowToast.getTextOfLatestToast());
		// Locking writes to the database after the toast, so the test polls for the row.
		waitFor(() -> new DBOperation(app).queryAppInfo("com.example.notes"));

		main.findViewById(R.id.main_rb_photolock).performClick();
		assertTrue(shown() instanceof PhotoLockFragment);
		main.findViewById(R.id.main_rb_videolock).performClick();
		assertTrue(shown() instanceof VideoLockFragment);
		main.findViewById(R.id.main_rb_settings).performClick();
		assertTrue(shown() instanceof SettingsFragment);
		// isOpenLock was never set, so the lock switch starts off.
		assertFalse(((ToggleButton) shown().getView().findViewById(R.id.settings_tb_openlock)).isChecked());

		main.findViewById(R.id.main_rb_applock).performClick();
		// Returning to the tab shows the same fragment instance, so the lock made earlier still
		// shows without a reload.
		assertSame(appLock, shown());
		assertEquals("[便签+, 微博]", page(lists, R.id.applock_viewpager_list, 1).toString());

		// turning the phone builds the screen anew
		main = controller.recreate().get();
		assertEquals("[便签+, 微博]", page(shown().getChildFragmentManager(), R.id.applock_viewpager_list, 1).toString());
	}
}
