package com.ixnovio.platform.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps for the platform's views.
 */
public class AppHelper {

	/**
	 * Opens the app's page in the store app, or in the browser when no store app is there.
	 */
	public static void launchGooglePlayStore(Context context, String appId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appId))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
