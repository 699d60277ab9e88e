/*
 * Wraps the Android Log calls behind one static switch per level, so each call writes only when
 * that level's flag is on. The flags are public mutable statics shared across the process.
 * Warnings and errors start on, while verbose, debug and info start off. The setters turn the
 * lower three on or off at runtime, which the external-storage debug reader does.
 */
package com.ixnovio.platform.helper;

import android.util.Log;

public class KLog {

	/**
	 * WARN and ERR have no getter or setter, so they can only be changed by writing the public
	 * fields directly.
	 */
	public static boolean VERBOSE = false;
	public static boolean DEBUG = false;
	public static boolean INFO = false;
	public static boolean WARN = true;
	public static boolean ERR = true;

	public static void d(String TAG, String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String TAG, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(TAG, msg, tr);
		}
	}

	public static void e(String TAG, String msg) {
		if (ERR) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String TAG, String msg, Throwable tr) {
		if (ERR) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void i(String TAG, String msg) {
		if (INFO) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String TAG, String msg, Throwable tr) {
		if (INFO) {
			Log.i(TAG, msg, tr);
		}
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static boolean isINFO() {
		return INFO;
	}

	public static boolean isVERBOSE() {
		return VERBOSE;
	}
	
	public static void setDEBUG(boolean dEBUG) {
		DEBUG = dEBUG;
	}

	public static void setINFO(boolean iNFO) {
		INFO = iNFO;
	}

	public static void setVERBOSE(boolean vERBOSE) {
		VERBOSE = vERBOSE;
	}

	public static void v(String TAG, String msg) {
		if (VERBOSE) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String TAG, String msg, Throwable tr) {
		if (VERBOSE) {
			Log.v(TAG, msg, tr);
		}
	}

	public static void w(String TAG, String msg) {
		if (WARN) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String TAG, String msg, Throwable tr) {
		if (WARN) {
			Log.w(TAG, msg, tr);
		}
	}

}
