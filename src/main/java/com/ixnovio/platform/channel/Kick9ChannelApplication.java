/*
 * Application subclass that runs the SFOnlineApplication startup, then logs a marker line.
 */
package com.ixnovio.platform.channel;

import com.ixnovio.channel.helper.KCLog;
import com.snowfish.cn.ganga.helper.SFOnlineApplication;

public class Kick9ChannelApplication extends SFOnlineApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		KCLog.w("Kick9ChannelApplication", "Kick9ChannelApplication");
	}
}
