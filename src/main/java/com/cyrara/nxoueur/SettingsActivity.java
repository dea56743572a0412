package com.cyrara.nxoueur;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.soldevia.receiver.MyDeviceAdminReceiver;
import com.soldevia.service.AppLockService;
import com.soldevia.service.GuardService;
import com.soldevia.service.MIUIAppLockService;
import com.soldevia.service.MIUIGuardService;

/**
 * Settings screen. Each row's click flips its ToggleButton in code and writes the matching
 * "applocksp" preference; the toggles have no listeners of their own.
 */
public class SettingsActivity extends BaseActivity {
	private RelativeLayout rl_backarea, item_openlock, item_keepon,
			item_intelligence, item_hidepass, item_alterpass, item_getbackpass,
			item_feedback, item_aboutus;
	private ToggleButton tb_openlock, tb_keepon, tb_intelligence, tb_hidepass;
	private SharedPreferences sp;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName componentName;
	private MySettingsOnClickListener mySettingsOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_settings);
		init();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume because the device-admin grant is decided on a system screen, so
		// the toggle follows what the user chose there.
		tb_keepon.setChecked(devicePolicyManager.isAdminActive(componentName));
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		mySettingsOnClickListener = new MySettingsOnClickListener();
		sp = getSharedPreferences("applocksp",
				Context.MODE_PRIVATE);
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		componentName = new ComponentName(SettingsActivity.this,
				MyDeviceAdminReceiver.class);
		rl_backarea = (RelativeLayout) findViewById(R.id.settings_rl_backarea);
		rl_backarea.setOnClickListener(mySettingsOnClickListener);
		item_openlock = (RelativeLayout) findViewById(R.id.settings_item_openlock);
		tb_openlock = (ToggleButton) findViewById(R.id.settings_tb_openlock);
		tb_openlock.setChecked(sp.getBoolean("isOpenLock", false));
		item_openlock.setOnClickListener(mySettingsOnClickListener);
		item_keepon = (RelativeLayout) findViewById(R.id.settings_item_keepon);
		tb_keepon = (ToggleButton) findViewById(R.id.settings_tb_keepon);
		tb_keepon.setChecked(devicePolicyManager.isAdminActive(componentName));
		item_keepon.setOnClickListener(mySettingsOnClickListener);
		item_intelligence = (RelativeLayout) findViewById(R.id.settings_item_intelligence);
		tb_intelligence = (ToggleButton) findViewById(R.id.settings_tb_intelligence);
		
		tb_intelligence.setChecked(sp.getBoolean("isIntelligence", false));
		
		item_intelligence.setOnClickListener(mySettingsOnClickListener);
		item_hidepass = (RelativeLayout) findViewById(R.id.settings_item_hidepass);
		tb_hidepass = (ToggleButton) findViewById(R.id.settings_tb_hidepass);

		tb_hidepass.setChecked(sp.getBoolean("isHidePass", false));

		item_hidepass.setOnClickListener(mySettingsOnClickListener);
		item_alterpass = (RelativeLayout) findViewById(R.id.settings_item_alterpass);
		item_alterpass.setOnClickListener(mySettingsOnClickListener);
		item_getbackpass = (RelativeLayout) findViewById(R.id.settings_item_getbackpass);
		item_getbackpass.setOnClickListener(mySettingsOnClickListener);
		item_feedback = (RelativeLayout) findViewById(R.id.settings_item_feedback);
		item_feedback.setOnClickListener(mySettingsOnClickListener);
		item_aboutus = (RelativeLayout) findViewById(R.id.settings_item_aboutus);
		item_aboutus.setOnClickListener(mySettingsOnClickListener);
	}

	private void openLockControl() {
		SharedPreferences.Editor editor = sp.edit();
		Intent lockIntent, guardIntent;
		// "isBitch" selects the MIUI* service pair instead of AppLockService/GuardService; the
		// same flag must pick the pair here and in intelligenceControl or a start and a stop would
		// hit different services.
		if (sp.getBoolean("isBitch", false)) {
			lockIntent = new Intent(SettingsActivity.this,
					MIUIAppLockService.class);
			guardIntent = new Intent(SettingsActivity.this,
					MIUIGuardService.class);
		} else {
			lockIntent = new Intent(SettingsActivity.this, AppLockService.class);
			guardIntent = new Intent(SettingsActivity.this, GuardService.class);
		}
		// The toggle's current state, not the stored "isOpenLock", decides the direction, so the
		// two must stay in step.
		if (tb_openlock.isChecked()) {
			tb_openlock.setChecked(false);
			editor.putBoolean("isOpenLock", false);
			editor.commit();
			// Services are stopped in the reverse of their start order: guard first on stop, lock
			// first on start.
			stopService(guardIntent);
			stopService(lockIntent);
		} else {
			tb_openlock.setChecked(true);
			editor.putBoolean("isOpenLock", true);
			editor.commit();
			startService(lockIntent);
			startService(guardIntent);
		}
	}

	/**
	 * Turning off removes the admin at once; turning on only opens the system request screen,
	 * since the grant needs the user's consent.
	 */
	private void keepOnControl() {
		if (tb_keepon.isChecked()) {
			devicePolicyManager.removeActiveAdmin(componentName);
			tb_keepon.setChecked(false);
		} else {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					componentName);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getResources().getString(R.string.settings_keepon_info));
			startActivity(intent);
			// startActivity returns before the user answers, so onResume re-reads the admin state
			// afterwards.
			tb_keepon
					.setChecked(devicePolicyManager.isAdminActive(componentName));
		}
	}

	private void hidePassControl() {
		SharedPreferences.Editor editor = sp.edit();
		if (tb_hidepass.isChecked()) {
			editor.putBoolean("isHidePass", false);
			editor.commit();
			tb_hidepass.setChecked(false);
		} else {
			editor.putBoolean("isHidePass", true);
			editor.commit();
			tb_hidepass.setChecked(true);
		}
	}

	private void intelligenceControl() {
		SharedPreferences.Editor itEditor = sp.edit();
		Intent applockIntent;
		if (sp.getBoolean("isBitch", false)) {
			applockIntent = new Intent(SettingsActivity.this,
					MIUIAppLockService.class);
		} else {
			applockIntent = new Intent(SettingsActivity.this, AppLockService.class);
		}
		// Unlike the other toggles, the stored preference decides the direction here.
		if (sp.getBoolean("isIntelligence", false)) {
			itEditor.putBoolean("isIntelligence", false);
			itEditor.commit();
			tb_intelligence.setChecked(false);
			// The lock service is restarted only while locking is on; with locking off, changing
			// this setting starts nothing.
			if (sp.getBoolean("isOpenLock", false)) {
				stopService(applockIntent);
				startService(applockIntent);
			}
		} else {
			itEditor.putBoolean("isIntelligence", true);
			itEditor.commit();
			tb_intelligence.setChecked(true);
			if (sp.getBoolean("isOpenLock", false)) {
				stopService(applockIntent);
				startService(applockIntent);
			}
		}
	}

	class MySettingsOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_rl_backarea:
				SettingsActivity.this.finish();
				SettingsActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.settings_item_openlock:
				openLockControl();
				break;
			case R.id.settings_item_keepon:
				keepOnControl();
				break;
			case R.id.settings_item_intelligence:
				intelligenceControl();
				break;
			case R.id.settings_item_hidepass:
				hidePassControl();
				break;
			case R.id.settings_item_alterpass:
				Intent alterpassIntent = new Intent(SettingsActivity.this,
						AlterPassActivity.class);
				startActivity(alterpassIntent);
				SettingsActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.settings_item_getbackpass:
				Intent getbackpassIntent = new Intent(SettingsActivity.this,
						CheckPassActivity.class);
				startActivity(getbackpassIntent);
				SettingsActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.settings_item_feedback:
				Intent feedbackIntent = new Intent(SettingsActivity.this,
						FeedbackActivity.class);
				startActivity(feedbackIntent);
				SettingsActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.settings_item_aboutus:
				Intent aboutusIntent = new Intent(SettingsActivity.this,
						AboutusActivity.class);
				startActivity(aboutusIntent);
				SettingsActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		SettingsActivity.this.finish();
		SettingsActivity.this.overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
