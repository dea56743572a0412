/*
 * Hosts four pages in one container, switched by the bottom radio tabs. Each page is built the
 * first time its tab is chosen and is afterwards only hidden or shown. If the "isOpenLock"
 * preference is set, the screen starts one of two lock services at creation, with the "isBitch"
 * flag choosing MIUIAppLockService or AppLockService, and it does not start a service that is
 * already running. Each resume opens a reminder screen until "isRemind" is true. Pressing Back
 * twice within two seconds records "isFrontend" as false and closes the activity.
 */
package com.cyrara.nxoueur;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.soldevia.fragment.AppLockFragment;
import com.soldevia.fragment.PhotoLockFragment;
import com.soldevia.fragment.SettingsFragment;
import com.soldevia.fragment.VideoLockFragment;
import com.soldevia.service.AppLockService;
import com.soldevia.service.MIUIAppLockService;

import java.util.List;

public class MainActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private AppLockFragment appLockFragment;
	private PhotoLockFragment photoLockFragment;
	private VideoLockFragment videoLockFragment;
	private SettingsFragment settingsFragment;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: changeFragmentPage builds the pages anew, and the list
		// pages inside AppLockFragment are anonymous classes that cannot be re-created.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		init();
		// Must be set before changeFragmentPage(0), which begins its transaction on this manager.
		fragmentManager = getSupportFragmentManager();
		changeFragmentPage(0);// 从应用程序锁开始

		// Loaded after the first page is shown but before onResume and onBackPressed, which both
		// read sp.
		sp = this.getSharedPreferences("applocksp", Context.MODE_PRIVATE);

		/**
		 * 开锁后，打开应用程序，直接启动服务。
		 */
		if (sp.getBoolean("isOpenLock", false)) {
			runService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 首次使用提示
		if (!sp.getBoolean("isRemind", false)) {
			final Handler handler = new Handler();
			// Posted on a Handler made on the main thread, so RemindActivity starts about 1000 ms
			// after the resume.
			handler.postDelayed(new Runnable() {
				// 1s后提醒框
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this,
							RemindActivity.class);
					startActivity(intent);
				}
			}, 1000);

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	/**
	 * 工具方法： 启动服务
	 * 
	 */
	private void runService() {
		/*
		 * 实例化“ActivityManager”(Activity管理器)对象。 ActivityManager允许与全局系统状态交互。
		 * getSystemService返回一个操作指定系统服务的句柄，使用前需要强转
		 */
		ActivityManager manager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		// The flag defaults to false, so AppLockService is the one started unless "isBitch" has
		// been stored as true.
		if (sp.getBoolean("isBitch", false)) {

			// 判断service是否正在运行
			boolean isRunning = false;

			// Integer.MAX_VALUE as the limit asks for every running service, so the class-name
			// check cannot miss one because of a cap.
			List<RunningServiceInfo> runningServiceInfos = manager
					.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo info : runningServiceInfos) {

				// Matched against the full class name of MIUIAppLockService, so a running service
				// is not started again.
				if ("com.soldevia.service.MIUIAppLockService".equals(info.service
						.getClassName())) {
					isRunning = true;
					break;
				}
			}
			// 如果服务没有开启，则开启
			if (isRunning == false) {
				Intent intent = new Intent(MainActivity.this,
						MIUIAppLockService.class);
				startService(intent);
			}
		} else {
			// 判断service是否正在运行
			boolean isRunning = false;
			List<RunningServiceInfo> runningServiceInfos = manager
					.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo info : runningServiceInfos) {

				if ("com.soldevia.service.AppLockService".equals(info.service
						.getClassName())) {
					isRunning = true;
					break;
				}
			}
			// 如果服务没有开启，则开启
			if (isRunning == false) {
				Intent intent = new Intent(MainActivity.this,
						AppLockService.class);
				startService(intent);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.main_rg_bottom_tab);

		radioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}

	/**
	 * 改变Fragment页面
	 * 
	 * @param index
	 */
	private void changeFragmentPage(int index) {
		// 先获取事务，再隐藏所有的Fragment，最后调用事务的commit
		transaction = fragmentManager.beginTransaction();// 开启事务
		hideFragments(transaction);

		// On the first choice of tab 2, videoLockFragment is created and added, and later choices
		// only show it. An index outside 0 to 3 commits a transaction that only hides pages.
		switch (index) {
		case 0:
			if (appLockFragment == null) {
				appLockFragment = new AppLockFragment();
				transaction.add(R.id.main_frame_content, appLockFragment);// 添加到容器
			} else {
				transaction.show(appLockFragment);// 显示出来
			}
			
			break;
		case 1:
			if (photoLockFragment == null) {
				photoLockFragment = new PhotoLockFragment();
				transaction.add(R.id.main_frame_content, photoLockFragment);// 添加到容器
			} else {
				transaction.show(photoLockFragment);// 显示出来
			}
			
			break;
		case 2:
			if (videoLockFragment == null) {
				videoLockFragment = new VideoLockFragment();
				transaction.add(R.id.main_frame_content, videoLockFragment);// 添加到容器
			} else {
				transaction.show(videoLockFragment);// 显示出来
			}
			
			break;
		case 3:
			if (settingsFragment == null) {
				settingsFragment = new SettingsFragment();
				transaction.add(R.id.main_frame_content, settingsFragment);// 添加到容器
			} else {
				transaction.show(settingsFragment);// 显示出来
			}
			
			break;
		default:
			break;
		}

		// commit() schedules the transaction on the main thread rather than running it at once.
		transaction.commit();// 提交事务
	}

	
	/**
	 * 隐藏所有的Fragment
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction){
		// Each field stays null until its tab is first chosen, and a fragment that was never added
		// cannot be hidden.
		if (appLockFragment != null) {
			transaction.hide(appLockFragment);// 隐藏appLockFragment
		}
		
		if (photoLockFragment != null) {
			transaction.hide(photoLockFragment);
		}
		
		if(videoLockFragment != null){
			transaction.hide(videoLockFragment);
		}
		
		if(settingsFragment != null){
			transaction.hide(settingsFragment);
		}
	}
	
	
	class MyOnCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each radio button id to the page index used by changeFragmentPage.
			switch (checkedId) {
			case R.id.main_rb_applock:
				changeFragmentPage(0);
				break;
			case R.id.main_rb_photolock:
				changeFragmentPage(1);
				break;
			case R.id.main_rb_videolock:
				changeFragmentPage(2);
				break;
			case R.id.main_rb_settings:
				changeFragmentPage(3);
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * 两秒内连按两次返回键退出
	 */
	boolean isExit = false;
	/**
	 * Any message resets the flag, and the only one sent is the delayed message with what set to
	 * 0.
	 */
	Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		};
	};
	
	@Override
	public void onBackPressed() {
		if(isExit == false){
			isExit = true;
			Toast.makeText(MainActivity.this, R.string.main_toast_tv, Toast.LENGTH_SHORT).show();
			// The 2000 ms delay sets the length of the double-press window.
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			/*
			 * 标记程序不在前台，然后退出
			 */
			Editor ed = sp.edit();// 获取编辑器
			// commit() writes the preference synchronously, so the value is stored before finish()
			// runs.
			ed.putBoolean("isFrontend", false);
			ed.commit();// 提交程序中的所有修改
			finish();
		}
	}

}
