/*
 * Receives the app's device admin lifecycle callbacks and shows a short toast when admin rights
 * are granted or removed. The text returned on a disable request is shown by the system before
 * deactivating. getDevicePreferences opens a private preference file named after the framework
 * base class rather than this subclass.
 */
package com.soldevia.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

	// 声明一个私有数据存储文件，用来保存设备的属性。
	public static SharedPreferences getDevicePreferences(Context context) {
		return context.getSharedPreferences(DeviceAdminReceiver.class.getName(), Context.MODE_PRIVATE);
	}

	// 显示提示信息
	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		showToast(context, "已经激活设备管理器");
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return "确定要取消激活设备管理器?";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, "已经取消激活设备管理器");
	}

}
