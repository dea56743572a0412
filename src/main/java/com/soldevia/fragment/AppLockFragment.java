/*
 * Shows three tabbed lists of launcher apps (suggested, all and locked) and turns each app's lock
 * on or off by writing to the locked_list table through DBOperation. A RadioGroup and a ViewPager
 * mirror each other. Checking a button moves the pager, and selecting a page checks its button,
 * shows the loading view and, after a delay, tells the pager adapter to rebuild. Because
 * getItemPosition returns POSITION_NONE, each rebuild recreates the page fragments, and their
 * onCreateView reloads the list. The pages share the innerView, lv and loadingView fields, which
 * point at whichever page view was created last.
 */
package com.soldevia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.soldevia.domain.AppInfo;
import com.cyrara.nxoueur.R;
import com.cyrara.nxoueur.TroubleActivity;

import java.util.ArrayList;
import java.util.List;

public class AppLockFragment extends Fragment {
	/**
	 * Inflated in onCreateView before initView runs, since initView looks up every widget in it.
	 */
	private View convertView;
	private RadioGroup radioGroup;
	private RadioButton rb_suggest, rb_often, rb_locked;
	private ImageView iv_trouble;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * Fragment for ViewPager
	 */
	private Fragment suggestFragment = null;
	private Fragment allFragment = null;
	private Fragment lockedFragment = null;
	/**
	 * View for inner Fragment
	 */
	private View innerView;
	private ListView lv;
	private LinearLayout loadingView;
	/**
	 * Adapter for ListView
	 */
	MyListAdapter myListAdapter;
	/**
	 * get List
	 */
	List<ResolveInfo> resolveList;
	ResolveInfo rInfo;
	Intent intent;
	List<AppInfo> appList;
	List<AppInfo> suggestAppList;
	List<AppInfo> lockedAppList;
	AppInfo appInfo;
	DBOperation dbOperation;
	String tempKey;
	/**
	 * Substrings tested against package names in getSuggestAppList; an app is suggested when its
	 * package name contains any one of them.
	 */
	public static String[] suggestKey = { "mms", "gallery", "camera", "video", "contacts", "settings", "tencent.mm", "weibo", "mobileqq", "mobileim", "fetion", "tieba" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		convertView = inflater.inflate(R.layout.fragment_applock, container, false);
		initView();
		// The suggested page, position 0, is shown first.
		viewPager.setCurrentItem(0);
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is reported to StatService and paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initView() {
		radioGroup = (RadioGroup) convertView.findViewById(R.id.applock_rg_tab);
		rb_suggest = (RadioButton) convertView.findViewById(R.id.applock_rb_suggest);
		rb_often = (RadioButton) convertView.findViewById(R.id.applock_rb_often);
		rb_locked = (RadioButton) convertView.findViewById(R.id.applock_rb_locked);
		iv_trouble = (ImageView) convertView.findViewById(R.id.applock_iv_trouble);
		iv_trouble.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens TroubleActivity with a fade-in/fade-out transition in place of the default
				// animation.
				Intent intent = new Intent(getActivity(), TroubleActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// viewPager is only assigned further down, but this listener reads it when a button is
		// later checked, by which point it is set.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.applock_rb_suggest:
					viewPager.setCurrentItem(0);
					break;
				case R.id.applock_rb_often:
					viewPager.setCurrentItem(1);
					break;
				case R.id.applock_rb_locked:
					viewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});

		viewPager = (ViewPager) convertView.findViewById(R.id.applock_viewpager_list);
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(myFragmentPagerAdapter);
		// Selecting a page checks its button, which fires the group listener and calls
		// setCurrentItem for the page that is already current.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rb_suggest.setChecked(true);
					// This is the loadingView of the most recently created page view; the delayed
					// task hides it again.
					loadingView.setVisibility(View.VISIBLE);
					// After 1500 ms the adapter is notified; with POSITION_NONE every page is
					// rebuilt and reloads its list.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							myFragmentPagerAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
						}

					}, 1500);
					break;
				case 1:
					rb_often.setChecked(true);
					loadingView.setVisibility(View.VISIBLE);
					// The all and locked pages use a shorter 1000 ms delay.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							myFragmentPagerAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
						}

					}, 1000);
					break;
				case 2:
					rb_locked.setChecked(true);
					loadingView.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							myFragmentPagerAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
						}

					}, 1000);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 
	 * Class for ViewHolder
	 * 
	 * 
	 */
	public final class ViewHolder {
		public ImageView appIcon;
		public TextView appName;
		public ImageView lockedIcon;
		/**
		 * Set in getView to the row's current entry; the click listeners read it to toggle that
		 * app's lock.
		 */
		public AppInfo appInfo;
	}

	/**
	 * 
	 * Class for Adapter MyFragmentPagerAdapter
	 * 
	 * 
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call creates a new anonymous fragment and stores it in the matching field;
		 * positions other than 0, 1 and 2 return null.
		 */
		@SuppressLint("ValidFragment")
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				suggestFragment = new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						// Overwrites the shared innerView, lv and loadingView before loading, so
						// the show method that follows binds to this page's ListView.
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						// Data must be loaded first, because showSuggestAppList wraps the
						// suggestAppList built here.
						getSuggestAppList();
						showSuggestAppList();
						Log.e("Fragment", "suggestFragment————>onCreateView()");
						return innerView;
					}
				};
				return suggestFragment;
			} else if (position == 1) {
				allFragment = new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						// getAllAppList also resets suggestAppList to an empty list.
						getAllAppList();
						showAllAppList();
						Log.e("Fragment", "allFragment————>onCreateView()");
						return innerView;
					}

				};
				return allFragment;
			} else if (position == 2) {
				lockedFragment = new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						innerView = inflater.inflate(R.layout.fragment_list, null);
						lv = (ListView) innerView.findViewById(R.id.list_lv_list);
						loadingView = (LinearLayout) innerView.findViewById(R.id.list_linear_loading);
						// Reads the table through DBOperation.getData, which also deletes rows for
						// packages that no longer have a launcher activity.
						getLockedAppList();
						showLockedAppList();
						Log.e("Fragment", "lockedFragment————>onCreateView()");
						return innerView;
					}
				};
				return lockedFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of
			// keeping the existing fragments.
			return POSITION_NONE;
		}
	};

	/**
	 * 
	 * Class for ListViewAdapter
	 * 
	 * 
	 */
	class MyListAdapter extends BaseAdapter {
		private Context context;
		private List<AppInfo> list;

		public MyListAdapter(Context context, List<AppInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns null here and id 0 below; the click listeners reach each item through the
		 * ViewHolder tag rather than by position.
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
			// Reuses a recycled row and its tagged ViewHolder when one is given, otherwise
			// inflates a new row, and then rebinds icon, name, lock icon and AppInfo for this
			// position.
			ViewHolder holder = null;
			// get the res
			appInfo = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_listitem, null);
				holder = new ViewHolder();
				/** 得到各个控件的对象 */
				holder.appIcon = (ImageView) convertView.findViewById(R.id.listitem_iv_appicon);
				holder.appName = (TextView) convertView.findViewById(R.id.listitem_iv_appname);
				holder.lockedIcon = (ImageView) convertView.findViewById(R.id.listitem_iv_lockedicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/** 设置控件的数据 */
			holder.appIcon.setImageDrawable(appInfo.getAppIcon());
			holder.appName.setText(appInfo.getAppName());
			// Refreshed on every bind, so a recycled row toggles the app it currently shows.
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
	 * A short toast over the host activity, used to confirm lock changes.
	 */
	private void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * show
	 */
	private void showSuggestAppList() {
		// The adapter wraps suggestAppList itself, so the setLocked calls in the listener change
		// the same objects the list later redraws.
		myListAdapter = new MyListAdapter(getActivity(), suggestAppList);
		// lv is null until a page view has been inflated; in that case the adapter is built but
		// not attached.
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// The row's tag is the ViewHolder set in getView.
					ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					// The AppInfo and icon change at once, while the table write runs on a new
					// thread off the main thread. For example, tapping a locked app marks it
					// unlocked, appends the unlock suffix to its name in a toast and deletes its
					// row.
					if (clickedHolder.appInfo.isLocked()) {
						clickedHolder.appInfo.setLocked(false);
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						new Thread(new Runnable() {
							public void run() {
								// A new DBOperation is made for each write, using the tapped
								// view's context captured as final.
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						new Thread(new Runnable() {
							public void run() {
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}

			});
		}
	}

	private void showAllAppList() {
		// Same toggle handling as the suggested list, applied to appList.
		myListAdapter = new MyListAdapter(getActivity(), appList);
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					if (clickedHolder.appInfo.isLocked()) {
						clickedHolder.appInfo.setLocked(false);
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						new Thread(new Runnable() {
							public void run() {
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						new Thread(new Runnable() {
							public void run() {
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}

			});
		}
	}

	private void showLockedAppList() {
		// Toggling here changes lockedAppList entries in place, so an unlocked app stays listed
		// until the page is rebuilt.
		myListAdapter = new MyListAdapter(getActivity(), lockedAppList);
		if (lv != null) {
			lv.setAdapter(myListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					ViewHolder clickedHolder = (ViewHolder) view.getTag();
					final String pn = clickedHolder.appInfo.getPackageName();
					if (clickedHolder.appInfo.isLocked()) {
						clickedHolder.appInfo.setLocked(false);
						clickedHolder.lockedIcon.setImageResource(R.drawable.unlocked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已解锁");
						new Thread(new Runnable() {
							public void run() {
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.deleteAppInfo(pn);
							}
						}).start();
					} else {
						clickedHolder.appInfo.setLocked(true);
						clickedHolder.lockedIcon.setImageResource(R.drawable.locked_icon);
						showToast(clickedHolder.appInfo.getAppName() + "已加锁");
						new Thread(new Runnable() {
							public void run() {
								DBOperation dbOperation = new DBOperation(view.getContext());
								dbOperation.insertAppInfo(pn);
							}
						}).start();
					}
				}

			});

		}
	}

	/**
	 * Get the list
	 */
	private void getSuggestAppList() {
		// Rebuilt from an empty list on each call from all launcher activities.
		suggestAppList = new ArrayList<AppInfo>();
		intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resolveList.size(); i++) {
			rInfo = resolveList.get(i);
			appInfo = new AppInfo();
			appInfo.setAppName(rInfo.loadLabel(getActivity().getPackageManager()).toString());
			appInfo.setPackageName(rInfo.activityInfo.packageName);
			appInfo.setAppIcon(rInfo.loadIcon(getActivity().getPackageManager()));
			// Each app gets its own DBOperation and one queryAppInfo lookup to set its lock state.
			dbOperation = new DBOperation(getActivity());
			if (dbOperation.queryAppInfo(appInfo.getPackageName())) {
				appInfo.setLocked(true);
			} else {
				appInfo.setLocked(false);
			}
			// The break adds an app only once even if several keys match. For example, a package
			// name containing both "camera" and "gallery" is added on the first hit in array
			// order, "gallery".
			for (int j = 0; j < suggestKey.length; j++) {
				if (appInfo.getPackageName().contains(suggestKey[j])) {
					appInfo.setSuggestApp(true);
					suggestAppList.add(appInfo);
					break;
				}
			}
		}
		Log.e("APPLOCK", "get suggest list");
	}

	private void getAllAppList() {
		appList = new ArrayList<AppInfo>();
		suggestAppList = new ArrayList<AppInfo>();
		intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resolveList.size(); i++) {
			rInfo = resolveList.get(i);
			// Skips the app's own package, so it never appears in the all list.
			if (!rInfo.activityInfo.packageName.equals("com.cyrara.nxoueur")) {
				appInfo = new AppInfo();
				appInfo.setAppName(rInfo.loadLabel(getActivity().getPackageManager()).toString());
				appInfo.setPackageName(rInfo.activityInfo.packageName);
				Log.e("APPPACKAGE", appInfo.getPackageName());
				dbOperation = new DBOperation(getActivity());
				if (dbOperation.queryAppInfo(appInfo.getPackageName())) {
					appInfo.setLocked(true);
				} else {
					appInfo.setLocked(false);
				}
				appInfo.setAppIcon(rInfo.loadIcon(getActivity().getPackageManager()));
				appList.add(appInfo);
			}
		}

	}

	/**
	 * Public, unlike the other loaders; it replaces lockedAppList with the result of getData,
	 * whose entries are all marked locked.
	 */
	public void getLockedAppList() {
		dbOperation = new DBOperation(getActivity());
		lockedAppList = dbOperation.getData();
	}
}
