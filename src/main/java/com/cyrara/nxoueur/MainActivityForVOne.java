/*
 * Main screen of an app locker. Three pager tabs list suggested apps, all launchable apps and
 * locked apps. Tapping a row toggles that app's lock by inserting or deleting its package name
 * through DBOperation. The radio buttons and the ViewPager keep each other in step and record the
 * shown tab in currentIndex, and a tap records its tab in changeFlag. When scrolling stops,
 * updateHandler rebuilds the pages if the shown tab is stale. Startup registers for push, may
 * start a lock service, and later checks for an update over Wi-Fi.
 */
package com.cyrara.nxoueur;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.soldevia.db.DBOperation;
import com.soldevia.domain.AppConfig;
import com.soldevia.domain.AppInfo;
import com.soldevia.service.AppLockService;
import com.soldevia.service.MIUIAppLockService;
import com.soldevia.service.UpdateService;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityForVOne extends BaseActivity {

	private ImageView iv_trouble;
	private ImageView iv_settings;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private RadioButton rb_suggest;
	private RadioButton rb_often;
	private RadioButton rb_locked;
	/**
	 * lv, loadingView and innerView are shared by all three pages: each page's onCreateView
	 * overwrites them, so they point at the page whose view was created most recently, and the
	 * show methods and updateHandler act on that page.
	 */
	private ListView lv;
	private LinearLayout loadingView;

	private View innerView;
	/**
	 * These fields are scratch values reused by the list builders and by getView; each call
	 * overwrites them.
	 */
	Intent intent;
	List<ResolveInfo> resolveList;
	ResolveInfo rInfo;
	AppInfo appInfo;
	List<AppInfo> appList;
	List<AppInfo> suggestAppList;
	List<AppInfo> lockedAppList;
	MyListAdapter myListAdapter;
	DBOperation dbOperation;
	SharedPreferences sp;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * True for two seconds after the first Back press; exitHandler clears it again.
	 */
	boolean isExit = false;
	/**
	 * Substrings matched against package names to choose suggested apps; a package counts as
	 * suggested if it contains any one of them.
	 */
	public static String[] suggestKey = { "mms", "gallery", "camera", "video", "contacts", "settings", "tencent.mm",
			"alibaba.android.babylon", "immomo.momo", "bilin.huijiao.activity", "im.yixin", "secret.app",
			"wumii.android.mimi", "sina.weibo", "tencent.mobileqq", "alibaba.mobileim", "cn.com.fetion",
			"baidu.tieba", "com.android.dialer" };
	/**
	 * Records which tab's click last changed a lock: 11 from the suggested tab, 21 from the
	 * all-apps tab and 31 from the locked tab, with 0 meaning nothing is pending; updateHandler
	 * reads and clears it.
	 */
	int changeFlag = 0;
	/**
	 * Page index 0 to 2 last chosen by tab or swipe; stays -1 until a selection sets it, and
	 * updateHandler ignores -1.
	 */
	int currentIndex = -1;
	String tempKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: the pager builds its pages anew, and they are anonymous
		// classes that cannot be re-created.
		super.onCreate(null);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainforvone);
		// init assigns viewPager, so it must run before setCurrentItem.
		init();
		viewPager.setCurrentItem(0);

		// 信鸽推送服务器注册推送功能
		// Registers with the XG push service using the application context, which outlives this
		// activity.
		XGPushManager.registerPush(getApplicationContext());

		// sp must be assigned here, before runService and onResume read it.
		sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		// 开启锁屏服务
		if (sp.getBoolean("isOpenLock", false)) {
			runService();
		}

		// The Handler belongs to the main thread, so checkForUpdate starts there five seconds
		// after creation, away from startup work.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				checkForUpdate();
			}
		}, 5000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Until the isRemind preference is true, every resume opens RemindActivity one second
		// later with a fade.
		if (!sp.getBoolean("isRemind", false)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent remindIntent = new Intent(MainActivityForVOne.this, RemindActivity.class);
					startActivity(remindIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void checkForUpdate() {

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// With Wi-Fi not connected, no request is made and nothing is shown.
		if (wifiNetInfo.isConnected()) {
			// 如果为wifi才检测更新
			// 检测服务器版本号
			versionCodeRequest();
		}

	}

	private void versionCodeRequest() {

		// Network work runs on a fresh thread; its results reach the UI only as messages to
		// versionHandler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = AppConfig.SERVER + AppConfig.CHECKUPDATE;
				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The installed version code is posted as the form field versioncode, and the
				// server's reply decides whether an update exists.
				params.add(new BasicNameValuePair("versioncode", String.valueOf(pi.versionCode)));
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				HttpResponse hr;
				try {
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					hr = dhc.execute(hp);
					// Status 200 sends the response body as message 1; any other status sends
					// message -2 with an error text that ends with the status code.
					if (hr.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(hr.getEntity());
						Message message = versionHandler.obtainMessage(1, body);
						versionHandler.sendMessage(message);
					} else {
						String content = "网络连接失败，请检查您的网络  " + hr.getStatusLine().getStatusCode();
						Message message = versionHandler.obtainMessage(-2, content);
						versionHandler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					String content = "网络连接失败，请检查您的网络 ";
					Message message = versionHandler.obtainMessage(-2, content);
					versionHandler.sendMessage(message);

					e.printStackTrace();
				} catch (ClientProtocolException e) {
					String content = "网络连接失败，请检查您的网络  ";
					Message message = versionHandler.obtainMessage(-2, content);
					versionHandler.sendMessage(message);
					e.printStackTrace();
				} catch (IOException e) {
					String content = "网络连接失败，请检查您的网络  ";
					Message message = versionHandler.obtainMessage(-2, content);
					versionHandler.sendMessage(message);
					e.printStackTrace();
				} finally {
					// Runs on success and on failure alike, releasing the client's connections.
					dhc.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * show toasts and start services.
	 */
	Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				showToast(msg.obj.toString());
				break;
			case 1:
				String result = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(result);
					// A missing ret, a ret other than 1 or a body that is not JSON all end quietly
					// without starting UpdateService.
					if (json.has("ret")) {
						int ret = json.getInt("ret");
						if (ret == 1) {
							// 启动更新服务
							Intent intent = new Intent(MainActivityForVOne.this, UpdateService.class);
							startService(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	/**
	 * Runs when the pager stops scrolling (message 1) and rebuilds every page only if the shown
	 * page displays data another tab has changed.
	 */
	Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// For example, locking an app on the all-apps tab sets changeFlag to 21; swiping
				// to the locked tab sets currentIndex to 2, so the idle message rebuilds the pages
				// and the locked list picks up the new app. Returning to tab 1 with flag 21 does
				// nothing.
				switch (currentIndex) {
				case 0:
					if (changeFlag == 21) {
						loadingView.setVisibility(View.VISIBLE);
						// Because getItemPosition returns POSITION_NONE, this drops and re-creates
						// every page, and each onCreateView reloads its list.
						myFragmentPagerAdapter.notifyDataSetChanged();
						// The loading view is hidden after a fixed second, however long the
						// rebuild took.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
							}
						}, 1000);
						// Cleared so that later idle states do not rebuild again until another
						// click sets a flag.
						changeFlag = 0;
					}
					break;
				case 1:

					if (changeFlag == 11 || changeFlag == 31) {
						loadingView.setVisibility(View.VISIBLE);
						myFragmentPagerAdapter.notifyDataSetChanged();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
							}
						}, 1000);
						changeFlag = 0;
					}

					break;
				case 2:
					if (changeFlag == 21) {
						loadingView.setVisibility(View.VISIBLE);
						myFragmentPagerAdapter.notifyDataSetChanged();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
							}
						}, 1000);
						changeFlag = 0;
					}
					break;
				default:
					break;
				}

			}

		};
	};

	/**
	 * 开启了锁屏服务，判断了服务是否启动
	 */
	private void runService() {
		// Chooses between the two lock services by a boolean preference and starts the chosen one
		// only if no running service has its class name.
		boolean isServiceRunning = false;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (sp.getBoolean("isBitch", false)) {
			// Integer.MAX_VALUE asks for every running service, and matching is by the exact class
			// name string.
			for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.soldevia.service.MIUIAppLockService".equals(info.service.getClassName()))
					isServiceRunning = true;
			}
			if (!isServiceRunning) {
				Intent intent = new Intent(this, MIUIAppLockService.class);
				startService(intent);
			}
		} else {
			for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.soldevia.service.AppLockService".equals(info.service.getClassName()))
					isServiceRunning = true;
			}
			if (!isServiceRunning) {
				Intent intent = new Intent(this, AppLockService.class);
				startService(intent);
			}
		}

	}

	private void init() {

		iv_trouble = (ImageView) findViewById(R.id.mainforvone_iv_trouble);
		iv_trouble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityForVOne.this, TroubleActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		iv_settings = (ImageView) findViewById(R.id.mainforvone_iv_settings);
		iv_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityForVOne.this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.mainforvone_rg_tab);
		rb_suggest = (RadioButton) findViewById(R.id.mainforvone_rb_suggest);
		rb_often = (RadioButton) findViewById(R.id.mainforvone_rb_often);
		rb_locked = (RadioButton) findViewById(R.id.mainforvone_rb_locked);
		// Tab to page: a checked radio button moves the pager and records the index.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mainforvone_rb_suggest:
					viewPager.setCurrentItem(0);
					currentIndex = 0;
					break;
				case R.id.mainforvone_rb_often:
					viewPager.setCurrentItem(1);
					currentIndex = 1;
					break;
				case R.id.mainforvone_rb_locked:
					viewPager.setCurrentItem(2);
					currentIndex = 2;
					break;
				default:
					break;
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.mainforvone_viewpager_list);
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myFragmentPagerAdapter);
		// Page to tab: a swipe checks the matching button, whose listener then asks the pager for
		// the page it already shows.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rb_suggest.setChecked(true);
					currentIndex = 0;
					break;
				case 1:
					rb_often.setChecked(true);
					currentIndex = 1;
					break;
				case 2:
					rb_locked.setChecked(true);
					currentIndex = 2;
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only the idle state triggers a refresh check, so a swipe refreshes once, after
				// it settles.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// ViewPager已经处于“不滚动”状态
					updateHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Supplies three anonymous fragments that share one list layout and differ only in the list
	 * they load and show.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@SuppressLint("ValidFragment")
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						// Each page builds its list synchronously on the main thread: it scans
						// launcher activities and queries the database before the view is
						// returned.
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						getSuggestAppList();
						showSuggestAppList();
						return innerView;
					}
				};
			} else if (position == 1) {
				return new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						getAllAppList();
						showAllAppList();
						return innerView;
					}
				};
			} else if (position == 2) {
				return new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						getLockedAppList();
						showLockedAppList();
						return innerView;
					}
				};
			} else {
				// getCount limits positions to 0 through 2, so this branch is not reached by the
				// pager.
				return null;
			}
		}

		/**
		 * POSITION_NONE tells the pager that no existing page survives a data change, so
		 * notifyDataSetChanged re-creates them all.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 这里目的就是使notifyDataSetChanged有效
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/**
	 * Binds a list of AppInfo to rows showing icon, name and lock state; the list is the reference
	 * given to the constructor, so later reassignment of the activity's list fields does not reach
	 * an existing adapter.
	 */
	class MyListAdapter extends BaseAdapter {

		private List<AppInfo> list;
		private Context context;

		public MyListAdapter(Context context, List<AppInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId carry no data; the click handlers find a row's AppInfo through the
		 * ViewHolder tag instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Writes the shared appInfo field as scratch for binding this row.
			appInfo = list.get(position);
			ViewHolder holder = null;
			// A recycled row reuses its ViewHolder from the tag instead of inflating and searching
			// views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_listitem, null);
				holder = new ViewHolder();
				holder.appIcon = (ImageView) convertView.findViewById(R.id.listitem_iv_appicon);
				holder.appName = (TextView) convertView.findViewById(R.id.listitem_iv_appname);
				holder.lockedIcon = (ImageView) convertView.findViewById(R.id.listitem_iv_lockedicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.appIcon.setImageDrawable(appInfo.getAppIcon());
			holder.appName.setText(appInfo.getAppName());
			// Stored so a click on this row can reach its AppInfo, toggle it and update its icon
			// in place.
			holder.appInfo = appInfo;
			if (appInfo.isLocked()) {
				holder.lockedIcon.setImageResource(R.drawable.locked_icon);
			} else {
				holder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's views and the AppInfo bound to it; set as the row view's tag in getView.
	 */
	public final class ViewHolder {
		public ImageView appIcon;
		public TextView appName;
		public ImageView lockedIcon;
		public AppInfo appInfo;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	// 展示建议应用的ListView
	private void showSuggestAppList() {
		// The adapter is built even when lv is null, but it is attached and clicks handled only
		// when a page view exists.
		myListAdapter = new MyListAdapter(MainActivityForVOne.this, suggestAppList);
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked row's tag holds its ViewHolder, so the row's own AppInfo is
					// changed, not a list item by position.
					final ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					if (clickedHolder.appInfo.isLocked()) { // 本事件是解锁
						// The toggle updates memory and the icon at once, then writes the database
						// on a background thread, with the package name captured as a final copy.
						clickedHolder.appInfo.setLocked(false);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						// 11 marks the suggested tab as the source; on the all-apps page
						// updateHandler then rebuilds.
						changeFlag = 11;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								// Unlocking deletes the package row; locking inserts it, so a
								// package is locked exactly when queryAppInfo finds it.
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						changeFlag = 11;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}
			});
		}
	}

	// 展示全部应用的ListView
	private void showAllAppList() {
		myListAdapter = new MyListAdapter(MainActivityForVOne.this, appList);
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					if (clickedHolder.appInfo.isLocked()) {
						clickedHolder.appInfo.setLocked(false);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						// 21 marks the all-apps tab as the source; the suggested and locked pages
						// rebuild on their next idle.
						changeFlag = 21;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						changeFlag = 21;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}
			});
		}
	}

	// 展示锁定应用的ListView
	private void showLockedAppList() {
		myListAdapter = new MyListAdapter(MainActivityForVOne.this, lockedAppList);
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					if (clickedHolder.appInfo.isLocked()) {
						clickedHolder.appInfo.setLocked(false);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						// 31 marks the locked tab as the source; the all-apps page rebuilds on its
						// next idle.
						changeFlag = 31;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						// 修改点击的图标
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						changeFlag = 31;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DBOperation dbOperation = new DBOperation(MainActivityForVOne.this);
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}
			});
		}
	}

	/**
	 * 从扫描到的应用程序中找到建议应用
	 */
	private void getSuggestAppList() {
		// Starts a fresh list each call, so a page rebuild does not append duplicates.
		suggestAppList = new ArrayList<AppInfo>();
		intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveList = getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resolveList.size(); i++) {
			rInfo = resolveList.get(i);
			appInfo = new AppInfo();

			appInfo.setAppName(rInfo.loadLabel(getPackageManager()).toString());
			appInfo.setPackageName(rInfo.activityInfo.packageName);
			appInfo.setAppIcon(rInfo.loadIcon(getPackageManager()));

			// A new DBOperation is made for each launcher activity, and its query sets the lock
			// state shown on the row.
			dbOperation = new DBOperation(MainActivityForVOne.this);
			if (dbOperation.queryAppInfo(appInfo.getPackageName())) {
				appInfo.setLocked(true);
			} else {
				appInfo.setLocked(false);
			}
			// Matching is by substring; the break after the first hit adds each scanned activity
			// at most once, though a package with two launcher activities gives two rows.
			for (int j = 0; j < suggestKey.length; j++) { // 筛选建议应用
				if (appInfo.getPackageName().contains(suggestKey[j])) {
					appInfo.setSuggestApp(true);
					suggestAppList.add(appInfo);
					break;
				}
			}
		}
	}

	/**
	 * 从扫描到的应用程序中获取全部应用
	 */
	private void getAllAppList() {
		// suggestAppList is also replaced with an empty list here; an adapter already built for
		// the suggested page keeps its own reference to the old list.
		appList = new ArrayList<AppInfo>();
		suggestAppList = new ArrayList<AppInfo>();
		intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveList = getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resolveList.size(); i++) {
			rInfo = resolveList.get(i);
			// Rows for this app's own package are skipped, so the user cannot lock the locker from
			// this list.
			if (rInfo.activityInfo.packageName.equals("com.cyrara.nxoueur")) { // 剔除本程序
				continue;
			}

			appInfo = new AppInfo();
			appInfo.setAppName(rInfo.loadLabel(getPackageManager()).toString());
			appInfo.setPackageName(rInfo.activityInfo.packageName);
			dbOperation = new DBOperation(MainActivityForVOne.this);
			if (dbOperation.queryAppInfo(appInfo.getPackageName())) {
				appInfo.setLocked(true);
			} else {
				appInfo.setLocked(false);
			}

			// The icon is loaded last, after the database lookup; the row is added whether locked
			// or not.
			appInfo.setAppIcon(rInfo.loadIcon(getPackageManager()));
			appList.add(appInfo);
		}
	}

	/**
	 * The locked page lists whatever getData returns from the database, not a filtered scan of
	 * installed apps.
	 */
	public void getLockedAppList() {
		dbOperation = new DBOperation(this);
		lockedAppList = dbOperation.getData();
	}

	@Override
	public void onBackPressed() {
		// The first press only arms the exit and shows a hint; a second press within two seconds
		// leaves.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.main_toast_tv, Toast.LENGTH_SHORT).show();
			// 创建Handler，发空信息。
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 退出前，将启动状态切换为后台
			SharedPreferences.Editor editor = sp.edit();
			// commit writes the preference synchronously, so it is stored before finish closes the
			// activity.
			editor.putBoolean("isFrontend", false);
			editor.commit();
			finish();
		}
	}

	/**
	 * Any message, here the delayed one from onBackPressed, resets the double-press window.
	 */
	Handler exitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}

	};

}
