package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;

/**
 * Passes the lifecycle of the platform's own activities (login, dashboard, channel) to the channel
 * SDK and keeps KNPlatform's background state.
 */
public class KNPlatformLifeCycle {

	private static KNPlatformLifeCycle lifeCycle;

	private KNPlatformLifeCycle() {
	}

	public static KNPlatformLifeCycle getInstance() {
		synchronized (KNPlatformLifeCycle.class) {
			if (lifeCycle == null) {
				lifeCycle = new KNPlatformLifeCycle();
			}
			return lifeCycle;
		}
	}

	/** The platform activity that holds the Play billing binding. */
	private Activity billingActivity;

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Play billing is bound from the platform activity that can buy (dashboard, channel page).
		if (KNPlatform.getInstance().isGooglePlayMarket()) {
			IABV3Helper.setCurrentActivity(billingActivity, activity);
			billingActivity = activity;
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Kick9ChannelManager.getInstance().onNewIntent(intent);
	}

	public void onResume(Activity activity) {
		KNPlatform.getInstance().setInBackground(false);
	}

	public void onPause(Activity activity) {
		KNPlatform.getInstance().setInBackground(true);
	}

	public void onDestroy(Activity activity) {
		if (activity == billingActivity) {
			IABV3Helper.getInstance().unbindBillingService(activity);
			billingActivity = null;
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Kick9ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		UploadAvatarHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
}
