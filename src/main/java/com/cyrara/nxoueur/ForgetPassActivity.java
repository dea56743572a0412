/*
 * Lets the user ask for a forgotten password to be sent to an email address. The submit listener
 * checks the typed address, and then forgetpassRequest posts it from a worker thread. The worker
 * passes the result to handler, which shows it on the UI thread. The address travels from the
 * listener to the worker through the mailbox field. The button is made unclickable when a request
 * starts, and both of the handler's cases make it clickable again.
 */
package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.soldevia.domain.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity {
	private RelativeLayout rl_backarea;
	private EditText edit_mailbox;
	private Button btn_submit;

	private String mailbox = null;
	private final String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpass);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		rl_backarea = (RelativeLayout) findViewById(R.id.forgetpass_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fade animation set right after finish() applies to this activity closing.
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		edit_mailbox = (EditText) findViewById(R.id.forgetpass_edit_mailbox);
		btn_submit = (Button) findViewById(R.id.forgetpass_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mailbox = edit_mailbox.getText().toString();
				// An empty field only shows a toast, and an address that fails the regex shows a
				// format toast; neither one makes a network call.
				if (mailbox != null && !mailbox.equals("")) {
					if (mailbox.matches(EMAIL_REGEX)) {
						forgetpassRequest();
						// The keyboard is hidden after the request starts, using the window token
						// of the view that has focus.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						showToast("邮箱格式不对，请重新输入");
					}
				} else {
					showToast("邮箱地址不能为空");
				}
			}
		});
	}

	private void forgetpassRequest() {
		// Disabled before the thread starts, so further taps cannot start a second request while
		// this one is running.
		btn_submit.setClickable(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = AppConfig.SERVER + AppConfig.FORGET_PASS;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", mailbox));
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					// Sends a UTF-8 form body with a single email field.
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					// Only status 200 passes the raw body on as what=1. Any other status becomes
					// what=-2, with the code appended to the message, for example "... 500".
					if (hr.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(hr.getEntity());
						Message message = handler.obtainMessage(1, body);
						handler.sendMessage(message);
					} else {
						String content = "网络连接失败，请检查您的网络  "
								+ hr.getStatusLine().getStatusCode();
						Message message = handler.obtainMessage(-2, content);
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					String content = "网络连接失败，请检查您的网络 ";
					Message message = handler.obtainMessage(-2, content);
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					String content = "网络连接失败，请检查您的网络  ";
					Message message = handler.obtainMessage(-2, content);
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (IOException e) {
					String content = "网络连接失败，请检查您的网络  ";
					Message message = handler.obtainMessage(-2, content);
					handler.sendMessage(message);
					e.printStackTrace();
				} finally {
					// Runs on every path; each request builds its own client, and this shuts down
					// that client's connection manager.
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		// Runs on the UI thread right after start(), so the label shows that a request is in
		// progress.
		btn_submit.setText("请求发送中");
	}

	/**
	 * Created as a field while the activity is being built, so its messages are handled on the
	 * main thread. In case 1, ret 1 means the mail was sent and 999 means the address is unknown.
	 * A missing or other ret shows no toast, and a JSON parse error shows the network toast. In
	 * both cases the button's label and clickability are restored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String forgetresult = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(forgetresult);
					if (json.has("ret")) {
						int ret = json.getInt("ret");
						if (ret == 1) {
							showToast("密码已发送至指定邮箱中，请注意查收");
						} else if (ret == 999) {
							showToast("该邮箱不存在");
						}
					}
				} catch (JSONException e) {
					showToast("网络连接失败，请检查您的网络");
					 e.printStackTrace();
				}
				btn_submit.setClickable(true);
				btn_submit.setText("找回密码");
				break;
			case -2:
				showToast(msg.obj.toString());
				btn_submit.setClickable(true);
				btn_submit.setText("找回密码");
				break;
			}
		}
	};

	public void showToast(String text) {
		Toast.makeText(ForgetPassActivity.this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// The back key closes the screen with the same fade as the back area.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
