package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent XG push SDK: registering the device with the outside push service
 * is not done, so no push message ever arrives.
 */
public class XGPushManager {

	/**
	 * Empty here; the real SDK registers the device for push.
	 */
	public static void registerPush(Context context) {
	}
}
