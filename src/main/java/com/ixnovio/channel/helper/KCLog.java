package com.ixnovio.channel.helper;

import android.util.Log;

/**
 * Log helper of the channel classes, switched per level like the platform's KLog.
 */
public class KCLog {

	public static boolean DEBUG = false;
	public static boolean WARN = true;
	public static boolean ERR = true;

	public static void d(String TAG, String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (ERR) {
			Log.e(TAG, msg);
		}
	}

	public static void w(String TAG, String msg) {
		if (WARN) {
			Log.w(TAG, msg);
		}
	}

}
