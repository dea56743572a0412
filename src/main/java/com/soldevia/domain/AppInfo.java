package com.soldevia.domain;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the lists: its name, package, icon and whether it is locked or suggested.
 */
public class AppInfo {
	/**
	 * Fields stay null or false until the list code sets them. locked and suggestApp both start
	 * false.
	 */
	private String appName;
	private String packageName;
	private Drawable appIcon;
	private boolean locked;
	private boolean suggestApp;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setSuggestApp(boolean suggestApp) {
		this.suggestApp = suggestApp;
	}
}
