/*
 * Stand-in for the channel SDK (SFOnline, not served): the application class a channel build
 * extends. It has nothing of its own to set up here.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Application;

public class SFOnlineApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
