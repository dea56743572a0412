package com.cyrara.nxoueur;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.soldevia.domain.AppConfig;
import com.soldevia.service.UpdateService;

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
 * 说明：关于我们，显示版本号，可检查更新
 */
public class AboutusActivity extends BaseActivity {
	private RelativeLayout rl_backarea, rl_checkupdate, rl_trouble;
	private TextView tv_appversion;
	/**
	 * Stays 0 when the package lookup below fails, and 0 is then what the update check sends.
	 */
	private int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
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
		rl_backarea = (RelativeLayout) findViewById(R.id.aboutus_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		tv_appversion = (TextView) findViewById(R.id.aboutus_tv_appversion);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
			tv_appversion.setText("版本 " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		rl_checkupdate = (RelativeLayout) findViewById(R.id.aboutus_rl_checkupdate);
		rl_checkupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				versionCodeRequest();
			}
		});

		rl_trouble = (RelativeLayout) findViewById(R.id.aboutus_rl_trouble);
		rl_trouble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutusActivity.this, TroubleActivity.class));
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	/**
	 * 把本机的 versionCode 发给服务器，结果交给 versionHandler
	 */
	private void versionCodeRequest() {
		// Disabled until versionHandler has handled the result, so repeated taps can't start
		// overlapping checks. Every message path turns it back on.
		rl_checkupdate.setClickable(false);
		// The request runs off the main thread. Results come back as messages: what 1 carries the
		// response body, and what -2 carries the text to toast.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("versioncode", String.valueOf(versionCode)));
				HttpPost hp = new HttpPost(AppConfig.SERVER + AppConfig.CHECKUPDATE);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					// Only a 200 body is parsed. Any other status is shown with its code appended,
					// for example "... 404".
					if (hr.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(hr.getEntity());
						versionHandler.sendMessage(versionHandler.obtainMessage(1, body));
					} else {
						String content = "网络连接失败，请检查您的网络  "
								+ hr.getStatusLine().getStatusCode();
						versionHandler.sendMessage(versionHandler.obtainMessage(-2, content));
					}
				} catch (IOException e) {
					versionHandler.sendMessage(versionHandler.obtainMessage(-2, "网络连接失败，请检查您的网络  "));
					e.printStackTrace();
				} finally {
					// Runs whether execute returned or threw, so the client's connections are
					// always released.
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created with the activity, so it handles messages on the main thread and may touch views.
	 */
	final Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// ret 1 means a newer version exists. Any other value, or no ret at all
					// (optInt gives 0), counts as up to date. A body that isn't JSON shows nothing
					// but still re-enables the row.
					if (new JSONObject(msg.obj.toString()).optInt("ret") == 1) {
						showToast("发现新版本，正在下载");
						// 启动更新服务
						startService(new Intent(AboutusActivity.this, UpdateService.class));
					} else {
						showToast("当前已是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				showToast(msg.obj.toString());
				break;
			}
			rl_checkupdate.setClickable(true);
		}
	};

	private void showToast(String text) {
		Toast.makeText(AboutusActivity.this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
