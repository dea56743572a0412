/*
 * Binds an email address to this app's stored password data, or unbinds it; the binding is kept
 * under "bindMailbox" in the "applocksp" preferences. A single button does both jobs, and its tag
 * picks which: updateView sets "0" (unbind) when an address is stored and "1" (bind) when none is.
 * bindRequest and unbindRequest each post from a worker thread and report back through handler
 * with what codes 1, 11 and -2. Every outcome handled in case 1, case 11 and case -2 ends in
 * updateView, so the screen, the tag and clickability follow what is stored. onResume also calls
 * updateView, which means the tag is set before the first click.
 */
package com.cyrara.nxoueur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class GetbackpassActivity extends BaseActivity {
	private RelativeLayout rl_backarea;

	private TextView tv_tip;
	private EditText edit_mailbox;
	private Button btn_bind;

	/**
	 * Taken from the launching intent's "plainPass" extra in init and sent only with bind
	 * requests; it stays null if the extra is absent.
	 */
	private String plainPass = null;
	private String bindMailbox = null;
	/**
	 * Written on the UI thread by the click listener, then read by the worker threads and by the
	 * handler when it stores a successful bind.
	 */
	private String mailbox = null;

	Intent intent;
	SharedPreferences sp;

	private final String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getbackpass);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Refreshing here re-reads the stored binding every time the screen returns. It also sets
		// the button tag that ButtonBindOnClickListener parses, which init does not set.
		updateView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		// Private preferences file that holds the bound address; updateView reads it, and the
		// handler writes to or removes from it.
		sp = getSharedPreferences("applocksp", MODE_PRIVATE);

		rl_backarea = (RelativeLayout) findViewById(R.id.getbackpass_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		tv_tip = (TextView) findViewById(R.id.getbackpass_tv_info);
		edit_mailbox = (EditText) findViewById(R.id.getbackpass_edit_mailbox);

		btn_bind = (Button) findViewById(R.id.getbackpass_btn_bind);
		btn_bind.setOnClickListener(new ButtonBindOnClickListener());

		intent = getIntent();
		plainPass = intent.getStringExtra("plainPass");
	}

	class ButtonBindOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Read for unbind too; updateView has filled the field with the stored address and
			// disabled it, so unbind sends that address.
			mailbox = edit_mailbox.getText().toString();
			// The tag must be "0" or "1", as set by updateView; "0" unbinds with no check, while
			// "1" validates the address before binding.
			switch (Integer.parseInt((String) v.getTag())) {
			case 0:
				unbindRequest();
				break;
			case 1:
				if (mailbox != null && !mailbox.equals("")) {
					if (mailbox.matches(EMAIL_REGEX)) {
						bindRequest();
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
				break;
			}
		}
	}

	private void bindRequest() {
		// Stops repeat taps; the handler calls updateView to make the button clickable again.
		btn_bind.setClickable(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = AppConfig.SERVER + AppConfig.BIND_EMAIL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", mailbox));
				// The second form field carries the password from the intent together with the
				// email.
				params.add(new BasicNameValuePair("plainpass", plainPass));
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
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
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		// The label changes on the UI thread just after the worker starts.
		btn_bind.setText("绑定请求发送中");
	}

	private void unbindRequest() {
		btn_bind.setClickable(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = AppConfig.SERVER + AppConfig.UNBIND_EMAIL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", mailbox));
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if (hr.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(hr.getEntity());
						// Bind replies use what=1 and unbind replies use what=11, so the handler
						// can tell the two responses apart.
						Message message = handler.obtainMessage(11, body);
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
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		btn_bind.setText("解绑请求发送中");
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The bind request succeeded. ret 1 and ret -1 both store mailbox as the binding (-1
			// only reports that the confirmation mail failed), while -2 and 999 store nothing. A
			// JSON error is only logged, and updateView still refreshes the screen.
			case 1:
				String bindresult = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(bindresult);
					if (json.has("ret")) {
						int ret = json.getInt("ret");
						if (ret == 1) {
							showToast("绑定成功");
							SharedPreferences.Editor bindEditor = sp.edit();
							bindEditor.putString("bindMailbox", mailbox);
							bindEditor.commit();
						} else if (ret == -1) {
							showToast("绑定成功，绑定邮件发送失败");
							SharedPreferences.Editor bindEditor = sp.edit();
							bindEditor.putString("bindMailbox", mailbox);
							bindEditor.commit();
						} else if (ret == -2) {
							showToast("绑定失败");
						} else if (ret == 999) {
							showToast("该邮箱已存在");
						}
					}
				} catch (JSONException e) {
					 e.printStackTrace();
				}
				updateView();
				break;
			// The unbind request succeeded. Any reply that contains ret clears the stored binding,
			// including ret values with no toast. A reply without ret, or one that cannot be
			// parsed, leaves the binding in place.
			case 11:
				String unbindresult = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(unbindresult);
					if (json.has("ret")) {
						int ret = json.getInt("ret");
						if (ret == 1) {
							showToast("解绑成功");
						} else if (ret == -1) {
							showToast("解绑成功，解绑邮件发送失败");
						} else if (ret == 999) {
							showToast("该邮箱不存在，自动解除绑定");
						}
						SharedPreferences.Editor unbindEditor = sp.edit();
						unbindEditor.remove("bindMailbox");
						unbindEditor.commit();
					}
				} catch (JSONException e) {
					 e.printStackTrace();
				}
				updateView();
				break;
			// The label is restored from the tag; updateView then resets the label, tag and
			// clickability from the stored binding.
			case -2:
				showToast(msg.obj.toString());
				if (((String) btn_bind.getTag()).equals("1")) {
					btn_bind.setText("绑定");
				} else {
					btn_bind.setText("解绑");
				}
				btn_bind.setClickable(true);
				updateView();
				break;
			}
		};
	};

	private void showToast(String text) {
		Toast.makeText(GetbackpassActivity.this, text, Toast.LENGTH_LONG).show();
	}

	private void updateView() {
		// A missing key returns null, which selects the unbound branch.
		bindMailbox = sp.getString("bindMailbox", null);
		if (bindMailbox != null) {
			tv_tip.setText("您当前的绑定邮箱为：");
			edit_mailbox.setText(bindMailbox);
			// Editing is locked while bound, so an unbind sends exactly the stored address.
			edit_mailbox.setEnabled(false);
			btn_bind.setText("解绑");
			btn_bind.setTag("0");
			btn_bind.setClickable(true);
		} else {
			tv_tip.setText("您尚未绑定邮箱：");
			// Clears any leftover text so the hint shows when nothing is bound.
			edit_mailbox.setText(null);
			edit_mailbox.setHint("请在此输入您的邮箱地址");
			edit_mailbox.setEnabled(true);
			btn_bind.setText("绑定");
			btn_bind.setTag("1");
			btn_bind.setClickable(true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
