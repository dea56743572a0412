/*
 * Base class for the app's lock-protected screens, keeping a shared "isFrontend" flag in the
 * "applocksp" preferences. On each resume it checks the flag, and if it is false it starts
 * EnterPassActivity, which sets the flag back to true after a correct gesture. The flag is cleared
 * when the screen turns off, which a receiver registered on first resume reports. It is also
 * cleared when a pause, stop or destroy happens while isBackground() finds another package in
 * front, so returning to the app asks for the gesture again.
 */
package com.cyrara.nxoueur;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	private ScreenBroadcastReceiver screenBroadcastReceiver;

	@Override
	protected void onResume() {
		super.onResume();

		// 注册一个广播接收者
		if (screenBroadcastReceiver == null) {
			screenBroadcastReceiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenBroadcastReceiver, filter);
		}

		SharedPreferences sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		Boolean isFrontend = sp.getBoolean("isFrontend", false);
		if (!isFrontend) {
			// EnterPassActivity extends Activity rather than this class, so showing it does not
			// run this check again.
			Intent intent = new Intent(getBaseContext(), EnterPassActivity.class);
			startActivity(intent);
		}
	}

	// 重写父类的生命周期，进入后台时修改登录状态
	@Override
	protected void onPause() {
		// Written before super.onPause(). The same write is in onStop and onDestroy, so the flag
		// is cleared at whichever of these callbacks first sees another package in front.
		if (isBackground()) {
			SharedPreferences sp = getSharedPreferences("applocksp", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFrontend", false);
			editor.commit();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (isBackground()) {
			SharedPreferences sp = getSharedPreferences("applocksp", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFrontend", false);
			editor.commit();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (isBackground()) {
			SharedPreferences sp = getSharedPreferences("applocksp", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFrontend", false);
			editor.commit();
		}
		unregisterReceiver(screenBroadcastReceiver);
		super.onDestroy();
	}

	// 判断是否后台运行
	public boolean isBackground() {
		String packageName = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // 4.4以上获取前台进程名
			packageName = getActivityPackages();
		} else {
			packageName = getActivityPackagesCompat();
		}
		// Example: if the foreground name belongs to another package, the result is true; if it
		// equals this app's package name, or no name was found (null), the result is false.
		if(packageName!=null) {
			if (!packageName.equals(getApplicationContext().getPackageName()))
				return true;
			else
				return false;
		} else
			return false;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String getActivityPackages() {
		ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = activityManager.getRunningAppProcesses();
		List<ActivityManager.RunningAppProcessInfo> tempProcessInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessInfos) {
			if (processInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				tempProcessInfos.add(processInfo);
			}
		}
		// Takes the first foreground process. Recent versions list only this app's own processes, so
		// none being foreground means another package is in front; the empty name is not this app's.
		if (tempProcessInfos.isEmpty()) {
			return "";
		}
		return tempProcessInfos.get(0).processName;
	}

	@SuppressWarnings("deprecation")
	private String getActivityPackagesCompat() {
		// 获取栈顶 Activity 的包名
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the top task and treats the package of its top activity as the one in
		// front.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		ComponentName componentName = taskList.get(0).topActivity;
		return componentName.getPackageName();
	}


	// 创建一个广播接收者
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and uses the enclosing activity's getSharedPreferences, so
			// this writes the same flag that onResume reads.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				SharedPreferences sp = getSharedPreferences("applocksp",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isFrontend", false);
				editor.commit();
			}
		}

	}
}
