/*
 * Constants shared across the app: the SharedPreferences file name and the keys stored in it, the
 * database file name and schema version, and a server base URL with the relative request paths
 * used against it.
 */
package com.soldevia.domain;

/**
 * Domain for App Config
 * 
 */
public class AppConfig {
	/**
	 * Kept apart from APP_DB_NAME: one names the preferences file, the other the SQLite file.
	 */
	public final static String APP_SP_NAME = "applocksp";
	public final static String APP_DB_NAME = "applock.db";
	public final static int APP_DB_VERSION = 1;
	/* SharedPreferences key */
	public final static String IS_FIRST_IN = "isFirstIn";
	public final static String IS_DELAY = "isDelay";
	public final static String IS_KEEP_ON = "isKeepOn";
	public final static String IS_HIDE_PASS = "isHidePass";
	public final static String IS_BITCH = "isBitch";
	public final static String IS_OPEN_LOCK = "isOpenLock";
	public final static String IS_REMIND = "isRemind";
	public final static String IS_SET_PASS = "isSetPass";
	public final static String GESTURE_PASS = "gesturePass";
	public final static String BIND_MAILBOX = "bindMailbox";
	public final static String IS_FRONTEND = "isFrontend";
	public final static String IS_INTELLIGENCE = "isIntelligence";
	/* Server: the system property applock.server points the app at another server */
	public final static String SERVER = System.getProperty("applock.server", "https://203.0.113.51/");
	/**
	 * Paths have no leading slash, and the default SERVER value ends with one.
	 */
	public final static String DOWNLOADURL = "CyraRa.apk";
	public final static String FEEDBACK = "index.php?mod=applock&act=feedback";
	public final static String CHECKUPDATE = "index.php?mod=applock&act=checkupdate";
	public final static String WHITELIST = "index.php?mod=applock&act=whitelist";
	public final static String FORGET_PASS = "index.php?mod=applock&act=forgetpass";
	public final static String BIND_EMAIL = "index.php?mod=applock&act=bindemail";
	public final static String UNBIND_EMAIL = "index.php?mod=applock&act=unbindemail";
	public final static String UPLOAD_PASS="index.php?mod=applock&act=uploadpass";
	/**
	 * A plain page name, unlike the index.php action paths above.
	 */
	public final static String WHITE="whitelist.html";
}
