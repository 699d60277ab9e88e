package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.channel.Kick9ChannelManager;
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

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Kick9ChannelManager.getInstance().onNewIntent(intent);
	}

	public void onResume(Activity activity) {
		KNPlatform.getInstance().setInBackground(false);
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Kick9ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		UploadAvatarHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
}
