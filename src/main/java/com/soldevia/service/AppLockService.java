/*
 * Runs in the background and covers locked apps with a full-screen gesture password overlay. One
 * thread polls every half second for the foreground package, matches it against the locked
 * packages read from the database, and asks the main-thread viewHandler to add or remove the
 * overlay. A second thread checks every five seconds that the guard service is running and starts
 * it if not. In intelligence mode, a package unlocked once is remembered in intelliPackages and is
 * not locked again until the screen turns off. The poll thread and the handlers share
 * currentActivityPackage, viewFlag and the overlay fields.
 */
package com.soldevia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.db.DBOperation;
import com.soldevia.view.GesturePassView;
import com.cyrara.nxoueur.ForgetPassActivity;
import com.cyrara.nxoueur.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLockService extends Service {

	/**
	 * Obtained lazily in showGestureLockView, so it stays null until the first locked app is seen;
	 * onDestroy uses it only when viewFlag is set.
	 */
	WindowManager windowsManager = null;
	WindowManager.LayoutParams params;
	TextView tv_appname, tv_forgetpass, tv_text;
	GesturePassView gesturePassView;
	ActivityManager activityManager;
	
	/**
	 * Overlay for the locked app now being shown; each showGestureLockView call replaces it, and
	 * the handler clears it on removal.
	 */
	View enterPassView = null;
	Animation animation;
	
	SharedPreferences sp;
	String[] lockedPackages;
	List<String> intelliPackages;
	
	/**
	 * Last locked package the poll handled. It is null after creation or screen-off, and set to a
	 * fixed marker string when a non-locked app is in front, so a later locked app counts as a
	 * switch.
	 */
	String activityPackage,currentActivityPackage = null;
	String tempIntelliPackage;
	/**
	 * True only between the handler attaching the overlay and removing it; while it is true the
	 * poll shows no new overlay.
	 */
	boolean viewFlag = false;
	/**
	 * Written by onDestroy on the main thread and read by both loops, hence volatile; each loop
	 * ends after its current sleep.
	 */
	volatile boolean threadExit = false;
	boolean intelliFlag = false;
	
	Thread thread,keepThread;
	ScreenOffBroadcastReceiver screenOffBroadcastReceiver;
	// the guard this service keeps running
	Class<? extends Service> guardClass = GuardService.class;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the process is killed, the system recreates the service, which reruns
		// onCreate and restarts both threads.
		return Service.START_STICKY;
	};

	@Override
	public void onCreate() {

		super.onCreate();
		sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		// Read only here, so a changed setting takes effect only after the service is recreated;
		// intelliPackages and the screen receiver exist only when it is true.
		intelliFlag = sp.getBoolean("isIntelligence", false);
		if (intelliFlag) {
			// Iterated by the poll thread while screen-off clears it on the main thread.
			intelliPackages = new CopyOnWriteArrayList<String>();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			screenOffBroadcastReceiver = new ScreenOffBroadcastReceiver();
			registerReceiver(screenOffBroadcastReceiver, filter);
		}

		thread = new Thread() {

			public void run() {
				while (!threadExit) {
					ListenLockedActivity();

					try {
						// Half-second poll interval, so a locked app can be visible for about this
						// long before the overlay appears.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Toast.makeText(getApplicationContext(), "应用锁后台服务出错", Toast.LENGTH_SHORT).show();
					}

				}
			};
		};
		thread.start();
		
		keepThread = new Thread() {

			@Override
			public void run() {
				super.run();
				while (!threadExit) {
					guardGuardService();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						Toast.makeText(getApplicationContext(), "应用锁后台服务出错", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			
		};
		keepThread.start();

	}


	@Override
	public void onDestroy() {
		threadExit = true;
		// The overlay is removed only if the handler actually attached it, since removeView throws
		// for a view that is not attached.
		if (viewFlag && enterPassView != null) {
			windowsManager.removeView(enterPassView);
		}
		if (screenOffBroadcastReceiver != null) {
			unregisterReceiver(screenOffBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 监听加锁Activity
	 */
	void ListenLockedActivity() {
		activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		// Above API 19 the foreground process list is used; on 19 and below, the top of the
		// running task list.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			activityPackage = getActivityPackages();
		} else {
			activityPackage = getActivityPackagesCompat();
		}

		if (activityPackage != null) {

			int breakFlag = 0;
			// 从数据库读取已加锁应用包名
			DBOperation dbOperation = new DBOperation(getApplicationContext());
			lockedPackages = dbOperation.getPackage();

			// 匹配包名并显示锁屏界面
			for (int i = 0; i < lockedPackages.length; i++) {
				if (lockedPackages[i].equals(activityPackage)) {
					// First locked app since creation or screen-off. It is shown without checking
					// intelliPackages, which is empty at creation and cleared by the same
					// screen-off that nulls this field.
					if (currentActivityPackage == null && viewFlag == false) {
						currentActivityPackage = activityPackage;
						if (intelliFlag) {
							tempIntelliPackage = activityPackage;
						}
						showGestureLockView();
					}
					// A different locked app than last time. For example, in intelligence mode A
					// was unlocked and added to intelliPackages; switching to locked B shows the
					// overlay, and going back to A sets the field to A but shows nothing, since A
					// is in the set. Staying in the same locked app matches neither branch, so no
					// second overlay appears.
					if (currentActivityPackage != null && currentActivityPackage.equals(activityPackage) == false
							&& viewFlag == false) {
						currentActivityPackage = activityPackage;
						if (intelliFlag) {
							int tempFlag = 0;
							if (intelliPackages.size() != 0) {
								for (String tempPackage : intelliPackages) {
									if (tempPackage.equals(activityPackage)) {
										tempFlag = 1;
										break;
									}
								}
								if (tempFlag != 1) {
									tempIntelliPackage = activityPackage;
									showGestureLockView();
								}
							}else {
								tempIntelliPackage = activityPackage;
								showGestureLockView();
							}
						}else {
							showGestureLockView();
						}
					}
					breakFlag = 1;
					break;
				}
			}

			// No locked package matched. The marker makes a return to a locked app count as a
			// switch, and an overlay still up is removed without remembering its package.
			if (breakFlag == 0) {
				currentActivityPackage = "hello";
				if (viewFlag == true && enterPassView != null) {
					Message message = viewHandler.obtainMessage(-1);
					viewHandler.sendMessage(message);
				}
			}
		}

	}

	/**
	 * Called from the poll thread. It only builds a fresh overlay and its layout params, then
	 * posts message 1 so the main thread attaches them.
	 */
	void showGestureLockView() {
		// The overlay fills the screen.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.RGBA_8888);
		params.gravity = Gravity.CENTER;

		enterPassView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_enterpass, null);

		tv_appname = (TextView) enterPassView.findViewById(R.id.enterpass_tv_appname);
		tv_appname.setText(getAppName());

		tv_text = (TextView) enterPassView.findViewById(R.id.enterpass_tv_text);

		tv_forgetpass = (TextView) enterPassView.findViewById(R.id.enterpass_tv_forgetpass);
		tv_forgetpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// Horizontal shake for the error text, from -20 to 20 pixels in 50 ms, played three times
		// in all with the direction alternating.
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		SharedPreferences sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		// Read each time the overlay is built, so a changed gesture password applies from the next
		// lock.
		String savePass = sp.getString("gesturePass", "");
		boolean isHidePass = sp.getBoolean("isHidePass", false);

		gesturePassView = (GesturePassView) enterPassView.findViewById(R.id.enterpass_view_gpv);
		gesturePassView.setSavedPass(savePass);
		gesturePassView.setScene(0);
		gesturePassView.setHidePass(isHidePass);

		gesturePassView.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {

			@Override
			public void onGestureComplete(int result, String EnterPassword) {
				// Result 1 dismisses the overlay through message 0; results 0 and -1 keep it and
				// show their own red message with the shake.
				if (result == 0) {
					tv_text.setText(R.string.enterpass_lesspass);
					tv_text.setTextColor(Color.parseColor("#F80000"));
					tv_text.startAnimation(animation);
				}
				if (result == 1) {
					Message message = viewHandler.obtainMessage(0);
					viewHandler.sendMessage(message);
				}
				if (result == -1) {
					tv_text.setText(R.string.enterpass_wrongpass);
					tv_text.setTextColor(Color.parseColor("#F80000"));
					tv_text.startAnimation(animation);
				}

			}
		});

		if (windowsManager == null) {
			windowsManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
		if (windowsManager != null && enterPassView != null) {
			Message message = viewHandler.obtainMessage(1);
			viewHandler.sendMessage(message);
		}

	}

	/**
	 * Collects the labels of launcher activities whose package equals currentActivityPackage and
	 * joins them with "/". Two entries labelled Mail and Calendar give "Mail/Calendar"; none gives
	 * an empty string.
	 */
	private String getAppName() {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = getPackageManager();

		List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);

		List<String> appnames = new ArrayList<String>();

		int nameCount = 0;
		for (ResolveInfo resolveInfo : resolveList) {
			if (resolveInfo.activityInfo.packageName.equals(currentActivityPackage)) {
				appnames.add(resolveInfo.loadLabel(pm).toString());
				nameCount++;
			}
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < nameCount; i++) {
			if (i > 0) {
				stringBuilder.append("/");
			}
			stringBuilder.append(appnames.get(i));
		}
		return stringBuilder.toString();
	}

	/**
	 * 获得栈顶Activity包名 Sdk_int > 19时使用
	 */
	private String getActivityPackages() {

		List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = activityManager.getRunningAppProcesses();

		List<ActivityManager.RunningAppProcessInfo> tempProcessInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();

		if (runningProcessInfos == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : runningProcessInfos) {
			// The first process at foreground importance is taken, and its process name is
			// returned as the package.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				tempProcessInfos.add(info);
			}
		}

		// 没有前台进程时返回null
		if (tempProcessInfos.isEmpty()) {
			return null;
		}
		return tempProcessInfos.get(0).processName;

	}

	/**
	 * 获得栈顶Activity包名 Sdk_int <= 19时时使用
	 */
	private String getActivityPackagesCompat() {
		String packageName = null;
		// Only the top task is requested; the answer is its top activity's package, or null when
		// it has none.
		ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
		if (componentName != null) {
			packageName = componentName.getPackageName();
		}
		return packageName;
	}

	private class ScreenOffBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both events are forwarded, but screenHandler acts only on message 0, sent on
			// screen-off.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Message message = screenHandler.obtainMessage(0);
				screenHandler.sendMessage(message);
			}else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Message message = screenHandler.obtainMessage(1);
				screenHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Created with the service on the main thread, so attaching and removing the overlay always
	 * run there. Message 1 attaches it, 0 removes it after a correct gesture, and -1 removes it
	 * when a non-locked app is in front.
	 */
	final Handler viewHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				windowsManager.addView(enterPassView, params);
				viewFlag = true;
				break;

			case 0:
				windowsManager.removeView(enterPassView);
				enterPassView = null;
				viewFlag = false;
				if (intelliFlag) {
					// Only a correct gesture adds the package to the unlocked set.
					intelliPackages.add(tempIntelliPackage);
					tempIntelliPackage = null;
				} 
				
				break;
				
			case -1:
				windowsManager.removeView(enterPassView);
				enterPassView = null;
				viewFlag = false;
				if (intelliFlag) {
					tempIntelliPackage = null;
				}
				break;

			}
		}
	};

	final Handler screenHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Screen-off clears the unlocked set, the current package and a package just passed on
				// the Xiaomi lock screen, so every locked app asks again. Screen-on is ignored.
				intelliPackages.clear();
				currentActivityPackage = null;
				MIUIAppLockService.passedPackage = null;
				break;
				

			}
		}
	};


	/**
	 * Called every five seconds by keepThread; guardClass is GuardService here.
	 */
	private void guardGuardService() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so a count limit cannot hide the
		// guard.
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		for (ActivityManager.RunningServiceInfo info : runningServices) {
			// Matching is on the guard's full class name; startService is called only when it is
			// not running.
			if (guardClass.getName().equals(info.service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		if (!isServiceRunning) {
			Intent i = new Intent(getApplicationContext(), guardClass);
			startService(i);
		}
	}
	
	
}
