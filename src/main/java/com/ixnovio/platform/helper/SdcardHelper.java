/*
 * Keeps one remembered account and password on external storage, in one file per region and server
 * mode under a fixed folder. All three methods build the same file name from the region and
 * server_mode preferences. Those preferences must therefore be unchanged between calls for the
 * methods to reach the same file; with neither set, the name ends in "_weakaccount_". Saving
 * writes Base64 text and loading reverses it. Every failure is caught and printed rather than
 * thrown.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SdcardHelper {
	public static final String ACCOUNT_SPLIT = "###";
	public static final String PATH = "com.ixnovio.platform";
	public static final String ACCOUNT_PATH = "weakaccount_";
	public static final String TAG = "SdcardHelper";

	public static String loadWeakAccount(Context act) {
		// Stays null when storage is not mounted, the file is missing or empty, or reading fails,
		// so callers must handle null.
		String res = null;
		BufferedReader reader = null;
		StringBuffer result = new StringBuffer();
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + PATH + File.separator;
			String mode = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_SERVER_MODE, "");
			String region = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_REGION, "");
			String fileName = path + region + "_" + ACCOUNT_PATH + mode;
			KLog.d(TAG, fileName);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File file = new File(fileName);
				if (file.exists()) {
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					String line = "";
					// Base64.encode with flag 0 wraps its output into lines, so joining the lines
					// without separators restores one Base64 string for decoding.
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
					if (!TextUtils.isEmpty(result.toString())) {
						// stored as Base64 of "account###password"
						String tmp = new String(Base64.decode(result.toString(),
								0));
						res = tmp;

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static void removeWeakAccount(Context act) {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + PATH + File.separator;
			String mode = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_SERVER_MODE, "");
			String region = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_REGION, "");
			String fileName = path + region + "_" + ACCOUNT_PATH + mode;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveWeakAccount(Context act, String email, String pwd) {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + PATH + File.separator;
			String mode = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_SERVER_MODE, "");
			String region = PreferenceUtils.loadString(act,
					PreferenceUtils.PREFS_REGION, "");
			String fileName = path + region + "_" + ACCOUNT_PATH + mode;
			KLog.i(TAG, fileName);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// The parent folder is created first, because createNewFile fails if its directory
				// does not exist.
				File file = new File(path);
				File fileOut = new File(fileName);
				if (!file.exists()) {
					file.mkdirs();
				}
				if (!fileOut.exists()) {
					fileOut.createNewFile();
				}

				// Opening a FileOutputStream truncates the file, so each save replaces the
				// previously stored account.
				OutputStreamWriter writer = new OutputStreamWriter(
						new FileOutputStream(fileOut));
				String content = email + ACCOUNT_SPLIT + pwd;
				writer.write(new String(Base64.encode(content.getBytes(),
						0)));
				writer.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
