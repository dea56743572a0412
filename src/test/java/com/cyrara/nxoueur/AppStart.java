package com.cyrara.nxoueur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric as Android would: the manifest's launcher activity, launched with
 * the MAIN/LAUNCHER intent. For each screen it reaches it prints the activity's class and writes
 * a PNG of it to target/start/, then lets the main looper run for 3 s (past the splash) and
 * follows the screen that was opened. The README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity, and then no screen is started.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File pictures = new File("target/start");
		pictures.mkdirs();
		// Ends when a screen starts no further activity within its 3 s.
		for (int screen = 1; next != null; screen++) {
			// The component must name an Activity subclass on the test classpath, or forName or
			// asSubclass throws.
			Class<? extends Activity> activityClass = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, next).setup().get();
			System.out.println("screen " + screen + ": " + activityClass.getName());
			View window = activity.getWindow().getDecorView();
			// The size comes from the decor view after setup. The PNG keeps that size.
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream(new File(pictures,
					screen + "-" + activityClass.getSimpleName() + ".png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Advances the paused main looper by 3 s, running delayed posts such as the splash
			// timer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Takes the oldest started intent not yet taken. Null ends the loop.
			next = shadowOf(app).getNextStartedActivity();
		}
	}
}
