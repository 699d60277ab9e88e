/*
 * Reads a JSON settings file from the root of external storage to switch verbose logging on or off
 * and to pick a server mode. Both public readers share readFileSdcard, which returns the whole
 * file trimmed and lowercased, or "" when the file is absent or unreadable. A missing file
 * therefore leaves the log flags as they are and yields an empty mode.
 */
package com.ixnovio.platform.helper;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadServerModeUtil {
	private static String TAG = "ReadServrModeUtil";
	// 内置SD卡路径
	public final static String INTERNAL_SD_PATH = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * 读取SD卡上的debug
	 */
	public static void readDebugFromSdcard() {

		String jsonStr = readFileSdcard(INTERNAL_SD_PATH + File.separator
				+ "kick9.txt");
		String debugStr = "";
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject ob = new JSONObject(jsonStr);
				debugStr = ob.optString("debug");
			} catch (JSONException e) {
				e.printStackTrace();
				KLog.e(TAG, "readDebugFromSdcard error:");
			}
			// Any "debug" value containing "true" turns verbose, debug and info on together, and
			// because the text was lowercased "TRUE" also counts. Unparseable JSON leaves debugStr
			// empty and turns all three off.
			if (debugStr.contains("true")) {
				KLog.setDEBUG(true);
				KLog.setINFO(true);
				KLog.setVERBOSE(true);
			} else {
				KLog.setDEBUG(false);
				KLog.setINFO(false);
				KLog.setVERBOSE(false);
			}
		}

	}

	private static String readFileSdcard(String file) {
		String res = "";

		try {
			// 找到指定的文件
			File fNew = new File(file);
			if (!fNew.exists()) {
				return "";
			}
			FileInputStream fin;
			fin = new FileInputStream(fNew);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res.trim().toLowerCase();
	}

	/**
	 * 读取SD卡上的server_mode
	 */
	public static String readServerModeFromSdcard() {

		String jsonStr = readFileSdcard(INTERNAL_SD_PATH + File.separator
				+ "kick9.txt");
		String serverModeStr = "";
		String serverMode = "";
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject ob = new JSONObject(jsonStr);
				serverModeStr = ob.optString("server_mode");
			} catch (JSONException e) {
				e.printStackTrace();
				KLog.e(TAG, "readServerModeFromSdcard error:");
			}

			// The checks run in this order, so a value containing both "sandbox" and "production"
			// maps to sandbox; an unrecognised or missing value gives "".
			if (serverModeStr.contains("sandbox")) {
				serverMode = "sandbox";
			} else if (serverModeStr.contains("production")) {
				serverMode = "production";
			} else if (serverModeStr.contains("preview")) {
				serverMode = "preview";
			} else {
				serverMode = "";
			}
		}

		return serverMode;

	}

}
