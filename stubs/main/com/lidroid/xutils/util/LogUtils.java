/*
 * Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (the library is not served): the error
 * log call, written to Android's log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
