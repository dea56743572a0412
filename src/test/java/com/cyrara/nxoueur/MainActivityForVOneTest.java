package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.installApp;
import static com.cyrara.nxoueur.UserActions.page;
import static com.cyrara.nxoueur.UserActions.showFrames;
import static com.cyrara.nxoueur.UserActions.startServer;
import static com.cyrara.nxoueur.UserActions.tap;
import static com.cyrara.nxoueur.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.widget.RadioButton;

import com.soldevia.db.DBOperation;
import com.soldevia.service.AppLockService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen of the VOne layout: its app lists, locking by tap, the back-twice exit and the lock
 * service start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityForVOneTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);

	@Before
	public void setUp() throws Exception {
		startServer();
		// Three apps are installed. Page 0 lists only the first two, while page 1 lists all three.
		installApp("com.example.camera", "相机");
		installApp("com.example.mms", "短信");
		installApp("com.example.notes", "便签");
		// isRemind true keeps the first-use reminder from opening over the main screen.
		sp.edit().putBoolean("isFrontend", true).putBoolean("isRemind", true).commit();
	}

	@Test
	public void tabsListAndLockApps() throws Exception {
		final DBOperation db = new DBOperation(app);
		// A locked entry for a package that is not installed. The locked tab drops it, which is
		// why the count ends at 1.
		db.insertAppInfo("com.example.removed");
		ActivityController<MainActivityForVOne> controller = Robolectric.buildActivity(MainActivityForVOne.class).setup();
		MainActivityForVOne main = controller.get();
		int pager = R.id.mainforvone_viewpager_list;
		FragmentManager tabs = main.getSupportFragmentManager();
		// In these lists a "+" after a name marks a locked app.
		assertEquals("[相机, 短信]", page(tabs, pager, 0).toString());
		assertEquals("[相机, 短信, 便签]", page(tabs, pager, 1).toString());

		tap(tabs, pager, 0, "相机");
		assertEquals("相机已加锁", ShadowToast.getTextOfLatestToast());
		assertEquals("[相机+, 短信]", page(tabs, pager, 0).toString());
		// The database write is not finished when the toast shows, so the test polls for it.
		waitFor(() -> db.queryAppInfo("com.example.camera"));

		// the all tab was built before the change: moving to it rebuilds it
		((RadioButton) main.findViewById(R.id.mainforvone_rb_often)).performClick();
		showFrames(main);
		assertEquals("[相机+, 短信, 便签]", page(tabs, pager, 1).toString());
		tap(tabs, pager, 1, "便签");
		waitFor(() -> db.queryAppInfo("com.example.notes"));
		// A second tap on a locked app unlocks it and removes its row.
		tap(tabs, pager, 1, "便签");
		assertEquals("便签已解锁", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !db.queryAppInfo("com.example.notes"));

		// the locked tab lists the locked apps and drops the one no longer installed
		((RadioButton) main.findViewById(R.id.mainforvone_rb_locked)).performClick();
		showFrames(main);
		assertEquals("[相机+]", page(tabs, pager, 2).toString());
		assertEquals(1, db.getCount());

		// turning the phone builds the screen anew
		main = controller.recreate().get();
		assertEquals("[相机+]", page(main.getSupportFragmentManager(), pager, 2).toString());

		// The first back only shows a toast. The second finishes the screen and clears isFrontend.
		main.onBackPressed();
		assertEquals(main.getString(R.string.main_toast_tv), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(sp.getBoolean("isFrontend", true));
	}

	@Test
	public void aRunningLockServiceIsNotStartedAgain() {
		// With isOpenLock set, opening the main screen starts AppLockService.
		sp.edit().putBoolean("isOpenLock", true).commit();
		Robolectric.buildActivity(MainActivityForVOne.class).setup();
		assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Once ActivityManager lists the service as running, neither main screen starts it again.
		ActivityManager.RunningServiceInfo lock = new ActivityManager.RunningServiceInfo();
		lock.service = new ComponentName(app, AppLockService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(lock));
		Robolectric.buildActivity(MainActivityForVOne.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
