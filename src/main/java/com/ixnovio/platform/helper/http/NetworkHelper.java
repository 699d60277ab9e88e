/*
 * Static helpers that report connectivity through ConnectivityManager and derive a local file name
 * from a download URL. Each connectivity check returns false for a null context.
 */
package com.ixnovio.platform.helper.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnovio.platform.helper.KLog;

import java.util.UUID;

public class NetworkHelper {
	
	public static final String TAG = "NetworkHelper";

	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// getNetworkInfo returns null when the device does not support the mobile type,
				// and the resulting exception is caught and reported as false.
				NetworkInfo.State state = connectivity.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (null != state && NetworkInfo.State.CONNECTED == state)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo.State state = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (null != state && NetworkInfo.State.CONNECTED == state)
				return true;
		}

		return false;
	}

	/**
	 * 检查网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						// Both isConnected and an explicit CONNECTED state are required before
						// returning true.
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				KLog.v(TAG, e.toString());
				return false;
			}
		}
		return false;
	}

	/**
	 * 获取网络请求文件localFile名称
	 *
	 * @return String
	 */
	public static String getFileNameFromUrl(String url, String fileType) {
			String name = null;
			if (url != null && url.contains(fileType)) {
				// Example: for "/files/game.apk?v=1" with ".apk", i lands just after ".apk", and
				// the last "/" before it gives "game.apk", so the query string is dropped; with no
				// "/", lastIndexOf returns -1 and the name starts at index 0.
				int i = url.lastIndexOf(fileType) + fileType.length();
				// 取扩展名之前最后一个"/"之后的部分
				name = url.substring(url.lastIndexOf("/", i - 1) + 1, i);
			} else {
				// A null URL or a missing fileType yields a random UUID with no extension.
				name = UUID.randomUUID().toString();
			}
			return name;
	}
}
