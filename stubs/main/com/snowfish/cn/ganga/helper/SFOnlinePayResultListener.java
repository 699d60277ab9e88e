/*
 * Stand-in for the channel SDK (SFOnline, not served): the pay result listener the game gives it.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String msg);

	void onFailed(String msg);

	void onOderNo(String orderNo);
}
