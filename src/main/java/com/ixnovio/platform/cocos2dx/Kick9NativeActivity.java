/*
 * Forwards each lifecycle callback of this native activity to the shared KNPlatform instance,
 * always after the superclass has handled it. On creation it also hands itself to
 * KNPlatformCocos2dxHelper as the current activity.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

/**	
  * Kick9NativeActivity
  * @功能 Kick9SDK Cocos2dx 控制类，将Activity的生命周期事件分发给Kick9SDK。
  */
public class Kick9NativeActivity extends NativeActivity {
	
	private static final String TAG = "Kick9NativeActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are only logged before reaching the superclass. Unlike the lifecycle
		// callbacks below, they are not forwarded to KNPlatform.
		KLog.i(TAG, "request:" + requestCode + "=== result ===" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化Kick9SDK
		KNPlatform.getInstance().onCreate(this);
		
		// 设置Kick9SDK回调为活动Activity
		KNPlatformCocos2dxHelper.getInstance().setActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KNPlatform.getInstance().onDestory();
	}

	@Override
	public void onPause() {
		super.onPause();
		KNPlatform.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		KNPlatform.getInstance().onResume(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		KNPlatform.getInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		KNPlatform.getInstance().onStop();
	}
}
