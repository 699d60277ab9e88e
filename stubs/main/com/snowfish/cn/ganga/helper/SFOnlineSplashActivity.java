/*
 * Stand-in for the channel SDK (SFOnline, not served): the splash screen a channel build extends.
 * It shows the subclass's background colour and calls onSplashStop once it has been drawn.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class SFOnlineSplashActivity extends Activity {
	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundColor(getBackgroundColor());
		setContentView(view);
		view.post(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		});
	}
}
