package com.cyrara.nxoueur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to upload a new password. With no "bindMailbox" stored it sends the user to
 * CheckPassActivity; otherwise it posts the mailbox and the "newPass" extra to the server.
 */
public class ShowTipActivity extends BaseActivity {
	private TextView tv_content;
	private Button btn_positive, btn_negative;
	/**
	 * 1 means no mailbox is bound and 2 means one is; init always sets it, so the initial -1 is
	 * never seen by a click.
	 */
	private int flag = -1;
	private String mailbox = null;
	SharedPreferences sp;
	/**
	 * Message codes: -2 carries an error text in obj, and 1 carries the body of an HTTP 200 reply.
	 * Both arrive on the thread that created this Handler, so views can be touched here.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				String exceptionResult = msg.obj.toString();
				showToast(exceptionResult);
				btn_positive.setText("是");
				btn_positive.setClickable(true);
				btn_negative.setClickable(true);
				break;
			case 1:
				String bindresult = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(bindresult);
					if (json.has("ret")) {
						int ret = json.getInt("ret");
						// On success the buttons stay disabled, so no second upload can start
						// during the 3000 ms before the window closes.
						if (ret == 1) {
							btn_positive.setText("是");
							showToast("上传成功,窗口将在3秒后关闭。");
							// 延迟自动关闭
							new Handler().postDelayed(new Runnable() {
								public void run() {
									ShowTipActivity.this.finish();
								}
							}, 3000);
						} else if (ret == 999) {
							showToast("上传失败请检查网络");
							btn_positive.setText("是");
							btn_positive.setClickable(true);
							btn_negative.setClickable(true);
						}
					}
				} catch (JSONException e) {
					// an unreadable reply is handled as a failed request
					handler.sendMessage(handler.obtainMessage(-2, "上传失败请检查网络"));
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showtip);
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
		tv_content = (TextView) findViewById(R.id.showtip_tv_content);
		sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		mailbox = sp.getString("bindMailbox", null);
		if (mailbox == null) {
			flag = 1;
			tv_content.setText(R.string.showtip_content);
		} else {
			flag = 2;
			tv_content.setText(R.string.showtip_new_content);
		}
		btn_positive = (Button) findViewById(R.id.showtip_btn_positive);
		btn_negative = (Button) findViewById(R.id.showtip_btn_negative);
		btn_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (flag == 1) {
					Intent intent = new Intent(ShowTipActivity.this,
							CheckPassActivity.class);
					startActivity(intent);
					ShowTipActivity.this.finish();
				} else if (flag == 2) {
					uploadPass();
				}
			}
		});
		btn_negative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowTipActivity.this.finish();
				ShowTipActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void uploadPass() {
		// Both buttons are disabled before the thread starts so a repeat tap cannot send a second
		// upload; only the failure paths in the handler enable them again.
		btn_positive.setClickable(false);
		btn_negative.setClickable(false);
		String newPass = getIntent().getStringExtra("newPass").toString();
		String email = getSharedPreferences("applocksp",
				Context.MODE_PRIVATE).getString("bindMailbox", null);
		// The request runs off the main thread, and results go back only through the handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = AppConfig.SERVER
						+ AppConfig.UPLOAD_PASS;
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("newpass", newPass));
				String content = null;
				try {
					// The form fields are sent URL-encoded as UTF-8 so non-ASCII text survives.
					hp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse hr = dhc.execute(hp);
					if (hr.getStatusLine().getStatusCode() == 200) {
						String responseBody = EntityUtils.toString(hr
								.getEntity());
						Message message = handler.obtainMessage(1,
								responseBody);
						handler.sendMessage(message);
					} else {
						// A non-200 status is reported with its code appended, for example the
						// text followed by "  404".
						content = "网络连接失败，请检查您的网络"
								+ "  "
								+ hr.getStatusLine().getStatusCode();
						Message message = handler.obtainMessage(-2,
								content);
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					content = "网络连接失败，请检查您的网络" + " ";
					Message message = handler.obtainMessage(-2,
							content);
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					content = "网络连接失败，请检查您的网络" + "  ";
					Message message = handler.obtainMessage(-2,
							content);
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (IOException e) {
					content = "网络连接失败，请检查您的网络" + "  ";
					Message message = handler.obtainMessage(-2,
							content);
					handler.sendMessage(message);
					e.printStackTrace();
				} finally {
					// The connection manager is shut down on every path, including after an
					// exception.
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		btn_positive.setText("上传中");
	}

	private void showToast(String message) {
		Toast.makeText(ShowTipActivity.this, message, Toast.LENGTH_LONG).show();
	}

}
