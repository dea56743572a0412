package com.cyrara.nxoueur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** What a user does in the tests: draws patterns, waits for answers; and the server they reach. */
public class UserActions {

	/**
	 * The log is appended to by every start of the server in a run, so readers pass the offset
	 * from which output is new.
	 */
	static final File SERVER_LOG = new File("target/applock-server.log");

	/** Draws a pattern of grid points numbered 1 to 9 by rows, as a finger would. */
	public static void drawPattern(View view, String pattern) {
		// A view that has not been laid out has width 0, so every point would fall at its corner;
		// it gets an exact 600 by 600 layout first.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 600, 600);
		}
		// For a 600 by 600 view, cell is 200; for the point '6', the index is 5, column 2 and row
		// 1, so the touch goes to x = 500, y = 300.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < pattern.length(); i++) {
			// Characters other than '1' to '9' give points outside the grid.
			int point = pattern.charAt(i) - '1';
			x = left + cell * (point % 3) + cell / 2;
			y = top + cell * (point / 3) + cell / 2;
			// All events share one time, so the gesture has no speed; only the sequence of points
			// counts.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Robolectric draws no frames: draws two, a second apart, as the display would, so that
	 * animations such as a pager's scroll come to their end.
	 */
	public static void showFrames(Activity activity) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs an app with one launcher activity, or one more. */
	public static void installApp(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The label becomes part of the activity name, so a new label in an installed package adds
		// another launcher activity instead of replacing the first.
		ComponentName main = new ComponentName(packageName, packageName + "." + label);
		ActivityInfo info = pm.addActivityIfNotPresent(main);
		info.nonLocalizedLabel = label;
		pm.addOrUpdateActivity(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** The list on a page of a pager of lists. */
	private static ListView list(FragmentManager fragments, int pagerId, int position) {
		// Pending fragment transactions are run first, so the page's fragment exists and has its
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		// This is the tag that FragmentPagerAdapter gives each page it adds.
		Fragment fragment = fragments.findFragmentByTag(
				"android:switcher:" + pagerId + ":" + position);
		return (ListView) fragment.getView().findViewById(R.id.list_lv_list);
	}

	/** The app names a page of the pager lists, each with "+" when it shows as locked. */
	public static List<String> page(FragmentManager fragments, int pagerId, int position) {
		ListView lv = list(fragments, pagerId, position);
		List<String> names = new ArrayList<String>();
		// Only the rows laid out as children are read, not every item of the adapter.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			int icon = shadowOf(((ImageView) row.findViewById(R.id.listitem_iv_lockedicon)).getDrawable()).getCreatedFromResId();
			names.add(((TextView) row.findViewById(R.id.listitem_iv_appname)).getText()
					+ (icon == R.drawable.locked_icon ? "+" : ""));
		}
		return names;
	}

	/** Taps the row of an app on a page of the pager lists. */
	public static void tap(FragmentManager fragments, int pagerId, int position, String name) {
		ListView lv = list(fragments, pagerId, position);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (((TextView) row.findViewById(R.id.listitem_iv_appname)).getText().toString().equals(name)) {
				lv.performItemClick(row, i, 0);
				return;
			}
		}
		// Failing here, instead of returning quietly, keeps a test from going on as if the tap had
		// happened.
		throw new AssertionError(name + " is not listed");
	}

	/** Types into a field, as the user does once it has the focus. */
	public static void type(Activity activity, int editId, String text) {
		EditText edit = activity.findViewById(editId);
		edit.requestFocus();
		// Robolectric's activity keeps its own record of the focused view
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** Taps a view and waits for the toast that answers it, which may come from a worker thread. */
	public static String answer(Activity activity, int viewId) throws InterruptedException {
		// The count is taken before the tap, so an older toast with the same text is not taken as
		// the answer.
		final int shown = ShadowToast.shownToastCount();
		activity.findViewById(viewId).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds, for answers that come from worker threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This waits up to 500 rounds of 20 ms, about 10 seconds, running the main looper each
		// round so posted work can reach it.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Starts the server replacement from stubs/ for the whole run, offering version code 2, and
	 * points the app at it through applock.server; after stopServer it starts it again on the
	 * same port. The process is kept in the system properties, which every sandbox shares.
	 */
	public static synchronized String startServer() throws Exception {
		String url = System.getProperty("applock.server");
		// A plain static field would not do, because each Robolectric sandbox loads its own copy
		// of this class; system properties are shared by all of them.
		Process running = (Process) System.getProperties().get("applock.server.process");
		if (running != null && running.isAlive()) {
			return url;
		}
		int port;
		// The first start picks a free port and clears the old log; later starts reuse the port in
		// the stored URL, so the address the app was given stays valid.
		if (url == null) {
			// Binding port 0 lets the system choose a free port, which is released at once for the
			// server process to take.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			url = "http://127.0.0.1:" + port + "/";
			SERVER_LOG.delete();
		} else {
			port = new URL(url).getPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// Only output after this offset counts, so a "listening" line from an earlier start in the
		// same log is ignored.
		long logged = SERVER_LOG.length();
		final Process server = new ProcessBuilder(java, "stubs/server/AppLockServer.java", String.valueOf(port), "2")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG)).start();
		// The server runs outside the test JVM, so it would outlive the run unless destroyed on
		// exit.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// This waits up to 600 rounds of 50 ms, about 30 seconds, for the server to say it
		// listens.
		for (int i = 0; i < 600 && !serverLog(logged).contains("listening"); i++) {
			Thread.sleep(50);
		}
		System.getProperties().put("applock.server.process", server);
		System.setProperty("applock.server", url);
		return url;
	}

	public static void stopServer() throws Exception {
		// This makes sure there is a process to stop, even if none was started in this run.
		startServer();
		Process server = (Process) System.getProperties().get("applock.server.process");
		server.destroy();
		server.waitFor();
	}

	/** Posts to the server as the app does, for a test's own set-up. */
	public static String post(String act, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(startServer()
				+ "index.php?mod=applock&act=" + act).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The "\A" delimiter makes the whole response a single token; an empty body ends in
		// NoSuchElementException.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	public static String serverLog() throws Exception {
		return serverLog(0);
	}

	/** What the server has printed from a byte offset of its output on. */
	private static String serverLog(long from) throws Exception {
		byte[] log = SERVER_LOG.exists() ? Files.readAllBytes(SERVER_LOG.toPath()) : new byte[0];
		return new String(log, (int) from, log.length - (int) from, StandardCharsets.UTF_8);
	}
}
