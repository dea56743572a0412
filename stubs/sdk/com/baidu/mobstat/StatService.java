package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Baidu Mobile Statistics SDK (analytics): a page's onResume/onPause are
 * reported to an outside service that this build has no part of, so nothing is sent.
 */
public class StatService {

	/**
	 * Does nothing here; the real SDK records the page visit.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
