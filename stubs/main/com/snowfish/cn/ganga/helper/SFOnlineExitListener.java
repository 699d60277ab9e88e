/*
 * Stand-in for the channel SDK (SFOnline, not served): the exit listener the game gives it.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean exited);
}
