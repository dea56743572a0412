/*
 * Builds the lock screen for one locked package. The package's launcher labels, up to three of
 * them, are joined by "/" into the title, and the stored gesture and hide setting are read from
 * the "applocksp" preferences and passed to GesturePassView. Each gesture result either shakes the
 * red hint text or finishes this screen. The back key sends the user to the home screen instead of
 * back to the locked app, and the forgot-password link replaces this screen with
 * ForgetPassActivity.
 */
package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.soldevia.service.MIUIAppLockService;
import com.soldevia.view.GesturePassView;

import java.util.List;

/**
 * 程序锁密码锁屏界面
 *
 */
public class MIUIEnterPassActivity extends Activity {
	/**
	 * Lock screen shown over a locked app; the package of that app arrives in the "active" extra,
	 * and a correct gesture hands that package on to MIUIAppLockService and finishes this activity.
	 */
	private GesturePassView gesturePassView;
	private Boolean isHidePass;
	private TextView tv_text, tv_forgetpass, tv_appname;
	private Animation animation;
	private String savedPass;
	SharedPreferences sp;
	String active = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_enterpass);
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
	};

	/**
	 * 初始化方法
	 */
	private void init() {
		// If the extra is absent, active is null and packageName.equals(null) is false, so no
		// label is collected and the app name text stays empty.
		active = getIntent().getStringExtra("active");// 获取锁定程序的包名

		// 获取已安装的所有apk
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolveinfos = pm.queryIntentActivities(intent, 0);

		/*
		 * 同一包名可能对应多个启动Activity，最多获取3个名字
		 */

		int j = 0;// count
		String[] strtv_appname = new String[3];

		// 查找包名，获取APP名，并保存在数组
		for (ResolveInfo resolveinfo : resolveinfos) {

			// The count test comes first, so matching stops at three names. A package with four
			// launcher activities shows only the first three labels returned by
			// queryIntentActivities.
			if (j < strtv_appname.length
					&& resolveinfo.activityInfo.packageName.equals(active)) {
				strtv_appname[j] = resolveinfo.loadLabel(pm).toString();
				j++;
			}
		}

		/*
		 * 解决重名后，相同apk名字的显示格式
		 */
		StringBuilder strb_appname = new StringBuilder();
		// The slash goes before every name except the first. Labels "A" and "B" give "A/B", and
		// with j at 0 the result is an empty string.
		for (int i = 0; i < j; i++) {

			if (i > 0)
				strb_appname.append("/");

			strb_appname.append(strtv_appname[i]);
		}

		// setting
		tv_appname = (TextView) findViewById(R.id.enterpass_tv_appname);
		tv_appname.setText(strb_appname.toString());

		gesturePassView = (GesturePassView) findViewById(R.id.enterpass_view_gpv);
		tv_text = (TextView) findViewById(R.id.enterpass_tv_text);
		tv_forgetpass = (TextView) findViewById(R.id.enterpass_tv_forgetpass);
		// This is a horizontal shake from -20 to 20 pixels. Each pass lasts 50 ms, and a repeat
		// count of 2 with REVERSE plays it three times in all, forward, back, forward, about 150
		// ms.
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		sp = this.getSharedPreferences("applocksp", Context.MODE_PRIVATE);

		// sp文件中保存的密码
		savedPass = sp.getString("gesturePass", "");// 默认空串
		isHidePass = sp.getBoolean("isHidePass", false);

		// 设置密码
		gesturePassView.setSavedPass(savedPass);
		gesturePassView.setScene(0);
		gesturePassView.setHidePass(isHidePass);
		// 密码绘制完成后的逻辑
		gesturePassView
				.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {

					@Override
					public void onGestureComplete(int flag, String password) {

						switch (flag) {
						case 0:// 密码过短
							tv_text.startAnimation(animation);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.setText(R.string.enterpass_lesspass);
							break;
						case 1:// 密码正确
							MIUIAppLockService.passedPackage = active;
							finish();
							break;
						case -1:// 密码错误
							tv_text.setText(R.string.enterpass_wrongpass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
							break;

						default:
							break;
						}

					}
				});

		// 忘记密码，启动找回密码Activity
		tv_forgetpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing right after the launch takes the lock screen off the back stack, so
				// leaving the recovery screen does not return here.
				Intent intent2 = new Intent(MIUIEnterPassActivity.this,
						ForgetPassActivity.class);
				startActivity(intent2);
				
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				
				finish();
			}
		});

	}

	/**
	 * 将程序隐藏到后台
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// Launching the home screen instead of passing Back to the superclass keeps the locked
			// app underneath from coming forward. This screen then closes.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

			finish();
			return true;// 不执行父类点击事件
		case KeyEvent.KEYCODE_HOME:// HOME键
			return true;
		}

		// Keys other than Back and Home return false here without calling the superclass handler.
		return false;
	}

}
