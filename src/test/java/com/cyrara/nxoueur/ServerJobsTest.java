package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.answer;
import static com.cyrara.nxoueur.UserActions.drawPattern;
import static com.cyrara.nxoueur.UserActions.post;
import static com.cyrara.nxoueur.UserActions.serverLog;
import static com.cyrara.nxoueur.UserActions.startServer;
import static com.cyrara.nxoueur.UserActions.stopServer;
import static com.cyrara.nxoueur.UserActions.type;
import static com.cyrara.nxoueur.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.soldevia.service.UpdateService;
import com.soldevia.tool.Md5Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens whose work is a request to the local server: recovery mail, mailbox binding, pattern
 * upload, update check and behaviour when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);

	@Before
	public void setUp() throws Exception {
		startServer();
		// isFrontend keeps the entry lock away, and isRemind keeps the first-use reminder away.
		sp.edit().putBoolean("isFrontend", true).putBoolean("isRemind", true).commit();
	}

	private Intent opened() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		// Binds the mailbox on the server directly, with the "@" percent-encoded and the pattern
		// in plain digits.
		post("bindemail", "email=j11%40example.com&plainpass=25963");
		ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		// The checks come in order: empty, then format, then whether the server knows the mailbox.
		assertEquals("邮箱地址不能为空", answer(forget, R.id.forgetpass_btn_submit));
		type(forget, R.id.forgetpass_edit_mailbox, "abc");
		assertEquals("邮箱格式不对，请重新输入", answer(forget, R.id.forgetpass_btn_submit));
		type(forget, R.id.forgetpass_edit_mailbox, "nobody@example.com");
		assertEquals("该邮箱不存在", answer(forget, R.id.forgetpass_btn_submit));
		// After the reply the button shows its own label again.
		assertEquals("找回密码", text(forget, R.id.forgetpass_btn_submit));
		type(forget, R.id.forgetpass_edit_mailbox, "j11@example.com");
		assertEquals("密码已发送至指定邮箱中，请注意查收", answer(forget, R.id.forgetpass_btn_submit));
		// The mail carries the plain pattern bound for that mailbox on the server.
		assertTrue(serverLog().contains("mail to j11@example.com: 找回密码 / 您的手势密码为：25963"));
	}

	@Test
	public void bindingAndUnbindingTheMailbox() throws Exception {
		sp.edit().putString("gesturePass", new Md5Utils().toMd5("3578", "")).commit();
		CheckPassActivity check = Robolectric.buildActivity(CheckPassActivity.class).setup().get();
		// Drawing the stored pattern on the check screen opens the mailbox binding screen.
		drawPattern(check.findViewById(R.id.checkpass_view_gpv), "3578");
		Intent getback = opened();
		assertEquals(GetbackpassActivity.class.getName(), getback.getComponent().getClassName());

		GetbackpassActivity bind = Robolectric.buildActivity(GetbackpassActivity.class, getback).setup().get();
		assertEquals("绑定", text(bind, R.id.getbackpass_btn_bind));
		type(bind, R.id.getbackpass_edit_mailbox, "j10@example.com");
		// On success the mailbox is kept locally and the button turns to unbind.
		assertEquals("绑定成功", answer(bind, R.id.getbackpass_btn_bind));
		assertEquals("j10@example.com", sp.getString("bindMailbox", null));
		assertEquals("解绑", text(bind, R.id.getbackpass_btn_bind));
		assertTrue(serverLog().contains("mail to j10@example.com: 邮箱绑定成功 / 您的手势密码为：3578"));

		// another install binding the same mailbox
		sp.edit().remove("bindMailbox").commit();
		GetbackpassActivity other = Robolectric.buildActivity(GetbackpassActivity.class, getback).setup().get();
		type(other, R.id.getbackpass_edit_mailbox, "j10@example.com");
		assertEquals("该邮箱已存在", answer(other, R.id.getbackpass_btn_bind));
		assertNull(sp.getString("bindMailbox", null));

		// the server fails the binding: here no pattern came with it
		GetbackpassActivity failed = Robolectric.buildActivity(GetbackpassActivity.class).setup().get();
		type(failed, R.id.getbackpass_edit_mailbox, "j10b@example.com");
		assertEquals("绑定失败", answer(failed, R.id.getbackpass_btn_bind));
		assertNull(sp.getString("bindMailbox", null));
		assertEquals("绑定", text(failed, R.id.getbackpass_btn_bind));

		// The key was removed above. Restoring it lets the first screen's unbind clear it again.
		sp.edit().putString("bindMailbox", "j10@example.com").commit();
		assertEquals("解绑成功", answer(bind, R.id.getbackpass_btn_bind));
		assertNull(sp.getString("bindMailbox", null));
		assertEquals("绑定", text(bind, R.id.getbackpass_btn_bind));
	}

	@Test
	public void changingThePasswordThenUploadingIt() throws Exception {
		AlterPassActivity alter = Robolectric.buildActivity(AlterPassActivity.class).setup().get();
		drawPattern(alter.findViewById(R.id.alterpass_view_gpv), "159");
		// A three-point pattern gets the same "too short" text as the set-password screen.
		assertEquals(alter.getString(R.string.setpass_lesspass), text(alter, R.id.alterpass_tv_text));
		drawPattern(alter.findViewById(R.id.alterpass_view_gpv), "15963");
		AlterPassAgainActivity again = Robolectric.buildActivity(AlterPassAgainActivity.class, opened()).setup().get();
		drawPattern(again.findViewById(R.id.alterpassagain_view_gpv), "15964");
		assertEquals(again.getString(R.string.repeatpass_wrongpass), text(again, R.id.alterpassagain_tv_text));
		drawPattern(again.findViewById(R.id.alterpassagain_view_gpv), "15963");
		// The new pattern is saved before the tip screen opens.
		assertEquals(new Md5Utils().toMd5("15963", ""), sp.getString("gesturePass", null));
		Intent showTip = opened();
		assertEquals(ShowTipActivity.class.getName(), showTip.getComponent().getClassName());

		// no mailbox yet: binding is offered
		ShowTipActivity offer = Robolectric.buildActivity(ShowTipActivity.class, showTip).setup().get();
		assertEquals(offer.getString(R.string.showtip_content), text(offer, R.id.showtip_tv_content));
		offer.findViewById(R.id.showtip_btn_positive).performClick();
		assertEquals(CheckPassActivity.class.getName(), opened().getComponent().getClassName());

		// The server holds 1478 for this mailbox. The recovery mail below proves the upload
		// replaced it with 15963.
		post("bindemail", "email=j9%40example.com&plainpass=1478");
		sp.edit().putString("bindMailbox", "j9@example.com").commit();
		ShowTipActivity upload = Robolectric.buildActivity(ShowTipActivity.class, showTip).setup().get();
		assertEquals(upload.getString(R.string.showtip_new_content), text(upload, R.id.showtip_tv_content));
		assertEquals("上传成功,窗口将在3秒后关闭。", answer(upload, R.id.showtip_btn_positive));
		// The window closes only after three seconds of looper time, not at once.
		assertFalse(upload.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(upload.isFinishing());

		post("forgetpass", "email=j9%40example.com");
		assertTrue(serverLog().contains("mail to j9@example.com: 找回密码 / 您的手势密码为：15963"));
	}

	/**
	 * Idles five seconds of main-looper time so the start-up check runs. With no update expected
	 * it waits a real second and idles again, so a late reply would still show up.
	 */
	private void checkOnStart(boolean expectUpdate) throws Exception {
		Robolectric.buildActivity(MainActivityForVOne.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		if (expectUpdate) {
			waitFor(() -> shadowOf(app).peekNextStartedService() != null);
			assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		} else {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void updateCheckOnWifi() throws Exception {
		// Without a connected Wi-Fi network no update starts.
		checkOnStart(false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		checkOnStart(true);
		// the server offers version code 2
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// The installed version now equals the offered 2, so nothing starts.
		checkOnStart(false);
	}

	@Test
	public void networkFailureIsToldAndButtonsWorkAgain() throws Exception {
		String failed = "网络连接失败，请检查您的网络";
		sp.edit().putString("bindMailbox", "nf@example.com").commit();
		// Every request now fails to connect. The finally block brings the server back.
		stopServer();
		try {
			ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
			type(forget, R.id.forgetpass_edit_mailbox, "nf@example.com");
			// The failure text may be followed by more, so only its start is compared.
			assertTrue(answer(forget, R.id.forgetpass_btn_submit).startsWith(failed));
			assertEquals("找回密码", text(forget, R.id.forgetpass_btn_submit));
			// After a failure the button is clickable again and shows its label.
			assertTrue(forget.findViewById(R.id.forgetpass_btn_submit).isClickable());

			sp.edit().remove("bindMailbox").commit();
			GetbackpassActivity bind = Robolectric.buildActivity(GetbackpassActivity.class).setup().get();
			type(bind, R.id.getbackpass_edit_mailbox, "nf@example.com");
			assertTrue(answer(bind, R.id.getbackpass_btn_bind).startsWith(failed));
			assertEquals("绑定", text(bind, R.id.getbackpass_btn_bind));
			assertTrue(bind.findViewById(R.id.getbackpass_btn_bind).isClickable());

			sp.edit().putString("bindMailbox", "nf@example.com").commit();
			// The pattern to upload comes in the "newPass" extra.
			ShowTipActivity upload = Robolectric.buildActivity(ShowTipActivity.class,
					new Intent(app, ShowTipActivity.class).putExtra("newPass", "1478")).setup().get();
			assertTrue(answer(upload, R.id.showtip_btn_positive).startsWith(failed));
			Button positive = upload.findViewById(R.id.showtip_btn_positive);
			assertEquals("是", positive.getText().toString());
			assertTrue(positive.isClickable());

			FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
			type(feedback, R.id.feedback_edit_content, "无法连接");
			assertTrue(answer(feedback, R.id.feedback_btn_submit).startsWith(failed));
			assertEquals(feedback.getString(R.string.feedback_btn_submit), text(feedback, R.id.feedback_btn_submit));
			assertTrue(feedback.findViewById(R.id.feedback_btn_submit).isClickable());

			AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
			assertTrue(answer(about, R.id.aboutus_rl_checkupdate).startsWith(failed));
			assertTrue(about.findViewById(R.id.aboutus_rl_checkupdate).isClickable());

			// The count is taken first so that waitFor notices a new toast.
			final int shown = ShadowToast.shownToastCount();
			UpdateService update = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("新版本下载失败"));
			assertTrue(shadowOf(update).isStoppedBySelf());
			// A failed download stops the service and opens no install screen.
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			startServer();
		}
	}
}
