package com.cyrara.nxoueur;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.soldevia.domain.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：反馈建议，内容和QQ号发送到服务器
 */
public class FeedbackActivity extends BaseActivity {
	private RelativeLayout rl_backarea;
	private EditText edit_content, edit_qq;
	private Button btn_submit;

	/**
	 * Hold the values read at the last tap. The worker thread in feedbackRequest reads these
	 * fields, not the EditTexts.
	 */
	private String content = null;
	private String qq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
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
		rl_backarea = (RelativeLayout) findViewById(R.id.feedback_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		edit_content = (EditText) findViewById(R.id.feedback_edit_content);
		edit_qq = (EditText) findViewById(R.id.feedback_edit_qq);
		btn_submit = (Button) findViewById(R.id.feedback_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = edit_content.getText().toString();
				qq = edit_qq.getText().toString();
				// Only exactly empty content is refused, so whitespace alone is sent. An empty QQ
				// is allowed and is sent as an empty value.
				if (!content.equals("")) {
					feedbackRequest();
				} else {
					showToast("反馈内容不能为空");
				}
			}
		});
	}

	private void feedbackRequest() {
		// Stays unclickable, labelled "提交中", until handler has handled the reply.
		btn_submit.setClickable(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("qq", qq));
				HttpPost hp = new HttpPost(AppConfig.SERVER + AppConfig.FEEDBACK);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if (hr.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(hr.getEntity());
						handler.sendMessage(handler.obtainMessage(1, body));
					} else {
						// This local shadows the content field. It is only the toast text.
						String content = "网络连接失败，请检查您的网络  "
								+ hr.getStatusLine().getStatusCode();
						handler.sendMessage(handler.obtainMessage(-2, content));
					}
				} catch (IOException e) {
					handler.sendMessage(handler.obtainMessage(-2, "网络连接失败，请检查您的网络  "));
					e.printStackTrace();
				} finally {
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		btn_submit.setText("提交中");
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// On ret 1 the screen closes and returns before the button reset. Any other
					// ret shows the failure toast, and a body that isn't JSON shows nothing.
					if (new JSONObject(msg.obj.toString()).optInt("ret") == 1) {
						showToast("反馈成功，感谢您的建议");
						finish();
						return;
					}
					showToast("反馈失败，请稍后再试");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				showToast(msg.obj.toString());
				break;
			}
			// Reached on every path except success, and restores both clickability and the label
			// from resources.
			btn_submit.setClickable(true);
			btn_submit.setText(R.string.feedback_btn_submit);
		}
	};

	private void showToast(String text) {
		Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
