/*
 * Shows the lock settings screen and turns each row tap into an action: three rows flip a switch
 * and change state, and four open another screen with a fade transition. The lock and intelligence
 * switches mirror booleans in the "applocksp" preferences, which the lock service also reads. The
 * keep-on switch mirrors whether the device admin receiver is active. Turning the lock on or off
 * starts or stops a lock service and a guard service, choosing the MIUI pair when the isBitch
 * preference is true. init must run in onCreateView before onResume, because onResume uses the
 * admin manager and keep-on switch that init sets up.
 */
package com.soldevia.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.soldevia.receiver.MyDeviceAdminReceiver;
import com.soldevia.service.AppLockService;
import com.soldevia.service.GuardService;
import com.soldevia.service.MIUIAppLockService;
import com.soldevia.service.MIUIGuardService;
import com.cyrara.nxoueur.AboutusActivity;
import com.cyrara.nxoueur.AlterPassActivity;
import com.cyrara.nxoueur.CheckPassActivity;
import com.cyrara.nxoueur.FeedbackActivity;
import com.cyrara.nxoueur.R;

public class SettingsFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; init looks up every row and switch inside it, so it must
	 * be set first.
	 */
	private View convertView;
	private ToggleButton tb_openlock,tb_keepon,tb_intelligence;
	private RelativeLayout item_openlock,item_keepon, item_intelligence,item_alterpass,item_getbackpass,item_feedback,item_aboutus;
	private MySettingsOnClickListener mySettingsOnClickListener;
	private SharedPreferences sp;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName componentName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = inflater.inflate(R.layout.fragment_settings, container, false);
		init();
		return convertView;
	}
	
	@Override
	public void onResume() {
		// Read again on every resume, because the system activation screen opened by keepOnControl
		// returns here, and the admin can also be removed outside this screen.
		tb_keepon.setChecked(devicePolicyManager.isAdminActive(componentName));
		super.onResume();
		
		// 不要忘了调用的百度Statistics的Resume方法
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 不要忘了调用百度Statistics的Pause方法
		StatService.onPause(this);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mySettingsOnClickListener = new MySettingsOnClickListener();
		// Same preference file name that AppLockService uses, so the flags written here are the
		// ones the service reads.
		sp = getActivity().getSharedPreferences("applocksp", Context.MODE_PRIVATE);
		devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
		componentName = new ComponentName(getActivity(), MyDeviceAdminReceiver.class);
		
		//打开锁
		item_openlock = (RelativeLayout) convertView.findViewById(R.id.settings_item_openlock);
		tb_openlock = (ToggleButton) convertView.findViewById(R.id.settings_tb_openlock);
		// Missing keys read as false, so on a first run the lock and intelligence switches show
		// off.
		tb_openlock.setChecked(sp.getBoolean("isOpenLock", false));
		item_openlock.setOnClickListener(mySettingsOnClickListener);
		
		//保持开启
		item_keepon = (RelativeLayout) convertView.findViewById(R.id.settings_item_keepon);
		tb_keepon = (ToggleButton) convertView.findViewById(R.id.settings_tb_keepon);
		tb_keepon.setChecked(devicePolicyManager.isAdminActive(componentName));
		item_keepon.setOnClickListener(mySettingsOnClickListener);
		
		//智能开启
		item_intelligence = (RelativeLayout) convertView.findViewById(R.id.settings_item_intelligence);
		tb_intelligence = (ToggleButton) convertView.findViewById(R.id.settings_tb_intelligence);
		tb_intelligence.setChecked(sp.getBoolean("isIntelligence", false));
		item_intelligence.setOnClickListener(mySettingsOnClickListener);
		
		//修改密码
		item_alterpass = (RelativeLayout) convertView.findViewById(R.id.settings_item_alterpass);
		item_alterpass.setOnClickListener(mySettingsOnClickListener);
		
		//找回密码
		item_getbackpass = (RelativeLayout) convertView.findViewById(R.id.settings_item_getbackpass);
		item_getbackpass.setOnClickListener(mySettingsOnClickListener);
		
		//反馈建议
		item_feedback = (RelativeLayout) convertView.findViewById(R.id.settings_item_feedback);
		item_feedback.setOnClickListener(mySettingsOnClickListener);
		
		//关于我们
		item_aboutus = (RelativeLayout) convertView.findViewById(R.id.settings_item_aboutus);
		item_aboutus.setOnClickListener(mySettingsOnClickListener);
	}

	//设置项点击事件
	class MySettingsOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Each row id gets one branch; any other view id matches no case and does nothing.
			switch (v.getId()) {
			case R.id.settings_item_openlock:
				openLockControl();
				break;
				
			case R.id.settings_item_keepon:
				keepOnControl();
				break;
				
			case R.id.settings_item_intelligence:
				intelligenceControl();
				break;
				
			case R.id.settings_item_alterpass:
				Intent alterpassIntent = new Intent(getActivity(), AlterPassActivity.class);
				startActivity(alterpassIntent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
				
			case R.id.settings_item_getbackpass:
				Intent getbackpassIntent = new Intent(getActivity(), CheckPassActivity.class);
				startActivity(getbackpassIntent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
				
			case R.id.settings_item_feedback:
				Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(feedbackIntent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
				
			case R.id.settings_item_aboutus:
				Intent aboutusIntent = new Intent(getActivity(), AboutusActivity.class);
				startActivity(aboutusIntent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
				
			}
		}
		
	}
	
	//打开锁开关
	private void openLockControl() {
		SharedPreferences.Editor editor = sp.edit();
		Intent lockIntent = null;
		Intent guardIntent = null;
		
		// The same preference picks the service class here and in intelligenceControl, so both
		// methods act on the same lock service.
		if (sp.getBoolean("isBitch", false)) {
			lockIntent = new Intent(getActivity(), MIUIAppLockService.class);
			guardIntent = new Intent(getActivity(), MIUIGuardService.class);
		}else {
			lockIntent = new Intent(getActivity(), AppLockService.class);
			guardIntent = new Intent(getActivity(), GuardService.class);
		}
		
		// The switch's current state decides the direction: a checked switch means the lock is on,
		// so the tap turns it off, and the reverse.
		if (tb_openlock.isChecked()) {
			tb_openlock.setChecked(false);
			editor.putBoolean("isOpenLock", false);
			editor.commit();
			// For AppLockService, stopping it runs onDestroy, which sets its exit flag so its
			// keep-alive loop stops restarting the guard.
			getActivity().stopService(guardIntent);
			getActivity().stopService(lockIntent);
			Log.e("APPLOCKSERVICE", ">>>>>>>>stop service<<<<<<<<<");
		}else {
			tb_openlock.setChecked(true);
			editor.putBoolean("isOpenLock", true);
			// commit is synchronous, so the stored flag already matches the switch when the
			// services start.
			editor.commit();
			getActivity().startService(lockIntent);
			getActivity().startService(guardIntent);
			Log.e("APPLOCKSERVICE", ">>>>>>>>start service<<<<<<<<<");
		}
		
	}
	
	//激活
	private void keepOnControl(){
		
		if (tb_keepon.isChecked()) {
			// Removal is requested directly, and the switch is cleared at once without waiting for
			// the receiver's onDisabled callback.
			devicePolicyManager.removeActiveAdmin(componentName);
			tb_keepon.setChecked(false);
			Log.e("Myservice", "取消激活");
		}else {
			// Asks the system to show its activation screen for this receiver, with the keep-on
			// explanation string as the text shown to the user.
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getActivity().getResources().getString(R.string.settings_keepon_info));
			startActivity(intent);
			// startActivity returns before the user answers, so this read usually still sees the
			// old state; onResume sets the switch again once the activation screen closes.
			tb_keepon.setChecked(devicePolicyManager.isAdminActive(componentName));
			Log.e("Myservice", "激活");
		}
		
		
	}
	
	//打开智能提醒
	private void intelligenceControl() {
		
		SharedPreferences.Editor itEditor = sp.edit();
		Intent applockIntent = null;
		if (sp.getBoolean("isBitch", false)) {
			applockIntent = new Intent(getActivity(), MIUIAppLockService.class);
		}else {
			applockIntent = new Intent(getActivity(), AppLockService.class);
		}
		
		// Unlike openLockControl, the direction comes from the stored flag rather than from the
		// switch.
		if (sp.getBoolean("isIntelligence", false)) {
			itEditor.putBoolean("isIntelligence", false);
			itEditor.commit();
			tb_intelligence.setChecked(false);
			// AppLockService reads isIntelligence only in onCreate, so a running lock service is
			// stopped and started again to pick up the new value; when the lock is off nothing
			// restarts, and the next start reads the flag.
			if (sp.getBoolean("isOpenLock", false)) {
				getActivity().stopService(applockIntent);
				getActivity().startService(applockIntent);
			}
		}else {
			itEditor.putBoolean("isIntelligence", true);
			itEditor.commit();
			tb_intelligence.setChecked(true);
			// Same restart as the branch above, this time picking up true.
			if (sp.getBoolean("isOpenLock", false)) {
				getActivity().stopService(applockIntent);
				getActivity().startService(applockIntent);
			}
		}
	} 

}
