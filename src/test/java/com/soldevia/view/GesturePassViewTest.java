package com.soldevia.view;

import static com.cyrara.nxoueur.UserActions.drawPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrara.nxoueur.EnterPassActivity;
import com.cyrara.nxoueur.R;
import com.soldevia.tool.Md5Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GesturePassViewTest {

	/**
	 * Every completion from any view in one test lands here as "state:pattern", so the list
	 * follows the order of the draws.
	 */
	private final List<String> results = new ArrayList<String>();

	private GesturePassView view(int scene, String savedPass) {
		GesturePassView view = new GesturePassView(RuntimeEnvironment.getApplication(), null);
		view.setScene(scene);
		view.setSavedPass(savedPass);
		view.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {
			@Override
			public void onGestureComplete(int state, String pattern) {
				results.add(state + ":" + pattern);
			}
		});
		return view;
	}

	@Test
	public void fewerThanFourPointsGiveZero() {
		GesturePassView view = view(1, null);
		drawPattern(view, "159");
		drawPattern(view, "1593");
		// Three points ("159") complete with state 0; four ("1593") give 1 in scene 1 with no
		// saved pass.
		assertEquals("[0:159, 1:1593]", results.toString());
	}

	@Test
	public void checkedScenesCompareTheMd5OfThePattern() {
		// The saved value is built with the same Md5Utils call, so the view has to compare the
		// digest, not the plain pattern.
		String saved = new Md5Utils().toMd5("7412", "");
		GesturePassView repeat = view(2, saved);
		drawPattern(repeat, "7415");
		drawPattern(repeat, "7412");
		drawPattern(view(0, saved), "7412");
		// With no saved pass, even the right pattern gives -1.
		drawPattern(view(0, null), "7412");
		assertEquals("[-1:7415, 1:7412, 1:7412, -1:7412]", results.toString());
	}

	private static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the track shows while the finger is still down on the lock screen. */
	private static boolean trackShows(boolean hidePass) {
		// Written before the activity is built, so its setup reads the new value.
		RuntimeEnvironment.getApplication().getSharedPreferences("applocksp", 0).edit()
				.putBoolean("isHidePass", hidePass).commit();
		EnterPassActivity enterPass = Robolectric.buildActivity(EnterPassActivity.class).setup().get();
		View gpv = enterPass.findViewById(R.id.enterpass_view_gpv);
		Bitmap before = render(gpv);
		long t = SystemClock.uptimeMillis();
		// A sixth and a half of the width are the centres of the left and middle thirds. No
		// ACTION_UP follows, so the finger stays down.
		gpv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gpv.getWidth() / 6f, gpv.getHeight() / 2f, 0));
		gpv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, gpv.getWidth() / 2f, gpv.getHeight() / 2f, 0));
		// Any pixel change from the untouched frame counts as a drawn track.
		return !render(gpv).sameAs(before);
	}

	@Test
	public void hiddenTrackIsNotDrawn() {
		assertTrue(trackShows(false));
		assertFalse(trackShows(true));
	}
}
