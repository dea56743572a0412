package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.installApp;
import static com.cyrara.nxoueur.UserActions.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.soldevia.db.DBOperation;
import com.soldevia.domain.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anAppMatchingSeveralSuggestKeysIsSuggestedOnce() {
		// This package is meant to match several suggestion keys. Page 0 must still list it once,
		// and must not list the notes app.
		installApp("com.android.mms.camera", "短信相机");
		installApp("com.example.notes", "便签");
		// Committed before the activity is built, so MainActivity sees these flags in its first
		// setup.
		app.getSharedPreferences("applocksp", 0).edit().putBoolean("isFrontend", true)
				.putBoolean("isRemind", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment appLock = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_content);
		assertEquals("[短信相机]", page(appLock.getChildFragmentManager(), R.id.applock_viewpager_list, 0).toString());
	}

	@Test
	public void staleLockedRowsArePrunedAmongInstalledOnes() {
		installApp("com.example.notes", "便签");
		DBOperation db = new DBOperation(app);
		// Two of the three rows name packages that aren't installed. After getData only the
		// installed one is left, and getPackage and getCount agree with it.
		db.insertAppInfo("com.example.gone");
		db.insertAppInfo("com.example.notes");
		db.insertAppInfo("com.example.alsogone");
		List<AppInfo> locked = db.getData();
		assertEquals(1, locked.size());
		assertEquals("便签", locked.get(0).getAppName());
		assertArrayEquals(new String[] { "com.example.notes" }, db.getPackage());
		assertEquals(1, db.getCount());
	}
}
