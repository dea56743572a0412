package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.answer;
import static com.cyrara.nxoueur.UserActions.serverLog;
import static com.cyrara.nxoueur.UserActions.startServer;
import static com.cyrara.nxoueur.UserActions.type;
import static com.cyrara.nxoueur.UserActions.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.soldevia.service.UpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives the feedback and about screens against the local server that startServer launches for
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// With isFrontend true a guarded screen does not open EnterPassActivity first, so the
		// screens under test are the ones that start.
		app.getSharedPreferences("applocksp", 0).edit().putBoolean("isFrontend", true).commit();
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty feedback text is refused with a message. It is answered before any content is
		// typed.
		assertEquals("反馈内容不能为空", answer(feedback, R.id.feedback_btn_submit));
		type(feedback, R.id.feedback_edit_content, "希望能按时间自动加锁");
		type(feedback, R.id.feedback_edit_qq, "10001");
		assertEquals("反馈成功，感谢您的建议", answer(feedback, R.id.feedback_btn_submit));
		// A successful send closes the feedback screen. The server log then holds the text
		// together with the QQ number.
		assertTrue(feedback.isFinishing());
		assertTrue(serverLog().contains("feedback (qq 10001): 希望能按时间自动加锁"));
	}

	@Test
	public void aboutShowsTheVersionAndDownloadsAnUpdate() throws Exception {
		AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(((TextView) about.findViewById(R.id.aboutus_tv_appversion)).getText().toString().endsWith(versionName));

		// the server offers version code 2, the app is 1
		assertEquals("发现新版本，正在下载", answer(about, R.id.aboutus_rl_checkupdate));
		// Checking for an update only starts UpdateService. The download is done by that service,
		// which Robolectric records but does not run.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());

		// The recorded intent is run by hand. Flags are 0 and the start id is 1.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// The download finishes off the main thread, so the test polls until the install screen
		// has been asked for.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Fetches the same APK from the server byte by byte so the file the install intent points
		// at can be compared with it.
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(server + "CyraRa.apk").openStream()) {
			for (int b; (b = in.read()) != -1;) {
				served.write(b);
			}
		}
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Once the install intent is out, the service stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		about.findViewById(R.id.aboutus_rl_trouble).performClick();
		assertEquals(TroubleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Raising the installed version code to the 2 the server offers makes a fresh screen
		// report that it is up to date.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AboutusActivity newest = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		assertEquals("当前已是最新版本", answer(newest, R.id.aboutus_rl_checkupdate));
	}
}
