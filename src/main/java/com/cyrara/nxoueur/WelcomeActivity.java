package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.soldevia.db.DBOpenHelper;

/**
 * Splash screen. After 2000 ms it routes to TransferActivity on first launch, to
 * MainActivityForVOne when a password is set, or to SetPassActivity otherwise.
 */
public class WelcomeActivity extends Activity {
	SharedPreferences sp;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		sp = getSharedPreferences("applocksp",
				Context.MODE_PRIVATE);
		// The first-launch work in this branch runs once, because "isFirstIn" is written false in
		// the same commit as the defaults.
		boolean isFirstIn = sp.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			addShortcut();
			final SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstIn", false);
			// "isBitch" is set only here, from the manufacturer string, and is never written back
			// to false.
			if (Build.MANUFACTURER.equals("Xiaomi")) {
				editor.putBoolean("isBitch", true);
			}
			// Locking defaults to on, so SettingsActivity shows it enabled on first open.
			editor.putBoolean("isOpenLock", true);
			editor.commit();
			try {
				// getWritableDatabase forces the database to be created now; any failure is
				// ignored and the app continues to TransferActivity.
				DBOpenHelper dbOpenHelper = new DBOpenHelper(WelcomeActivity.this);
				dbOpenHelper.getWritableDatabase();
			} catch (Exception e) {
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					intent = new Intent(WelcomeActivity.this,
							TransferActivity.class);
					startActivity(intent);
					WelcomeActivity.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					WelcomeActivity.this.finish();
				}
			}, 2000);
		} else {
			boolean isSetPass = sp.getBoolean("isSetPass", false);
			if (isSetPass) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						intent = new Intent(WelcomeActivity.this,
								MainActivityForVOne.class);
						startActivity(intent);
						WelcomeActivity.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						WelcomeActivity.this.finish();
					}
				}, 2000);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						intent = new Intent(WelcomeActivity.this,
								SetPassActivity.class);
						startActivity(intent);
						WelcomeActivity.this.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
						WelcomeActivity.this.finish();
					}
				}, 2000);
			}
		}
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

	/**
	 * Sent only on first launch. The "duplicate" false extra asks the launcher not to add a second
	 * icon, and the shortcut opens this splash activity.
	 */
	private void addShortcut() {
		// 构建一个快捷方式Intent对象
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");

		shortcutIntent.setClassName(WelcomeActivity.this, getClass().getName());
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.ic_launcher);
		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));// 快捷方式的名称
		addShortcutIntent.putExtra("duplicate", false);// 是否允许重复添加快捷图标
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent); // 点击快捷方式后，快捷方式的跳转请求，传递Intent对象
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconRes); // 快捷方式图标
		WelcomeActivity.this.sendBroadcast(addShortcutIntent);
	}
}
