/*
 * Compares a local version string with a server one, returning 1 when the server's is newer, -1
 * when the local one is newer, and 0 when they are equal.
 */
package com.ixnovio.platform.helper;

public class VersionHelper {
	private static final String EXP_VERSION_SPLIT = "\\.";

	public static int compareKey(String keyCurrent, String keyServer) {
		// Null and empty both normalise to "0", which the checks below treat as having no version
		// at all.
		keyCurrent = keyCurrent == null || keyCurrent.equals("") ? "0"
				: keyCurrent;
		keyServer = keyServer == null || keyServer.equals("") ? "0"
				: keyServer;
		KLog.i("test", "compare " + keyCurrent + " vs " + keyServer);
		if (keyCurrent.equals("0") && !keyServer.equals("0")) {
			// 本地没有，服务器有
			return 1;

		} else if (!keyCurrent.equals("0") && keyServer.equals("0")) {
			// 服务器版本没有， 本地有
			return -1;

		} else if (keyCurrent.equals("0") && keyServer.equals("0")) {
			// 本地和服务器都为空
			return 0;
		}

		String[] currentVersion = keyCurrent.split("\\.");
		String[] newVersion = keyServer.split("\\.");
		// 进行版本比对

		int count = currentVersion.length <= newVersion.length ? currentVersion.length
				: newVersion.length;
		// Fields are compared as integers, so "1.10" counts as newer than "1.9"; a non-numeric
		// field throws NumberFormatException.
		for (int i = 0; i < count; i++) {
			if (Integer.parseInt(currentVersion[i]) > Integer
					.parseInt(newVersion[i])) {
				// 如果当前版本字段比新版本字段大
				return -1;

			} else if (Integer.parseInt(currentVersion[i]) < Integer
					.parseInt(newVersion[i])) {
				// 如果当前版本字段比新版本字段小
				return 1;

			}
		}

		// When all shared fields match, the longer string wins: "1.2.1" against "1.2" gives -1,
		// and "1.2" against "1.2.0" gives 1.
		if (currentVersion.length > newVersion.length) {
			return -1;
		} else if (currentVersion.length >= newVersion.length) {
			return 0;
		}
		return 1;
	}
}
