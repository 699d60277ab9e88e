/*
 * Wraps a square ImageView that shows a loading drawable and spins it with a rotate animation,
 * loaded once and then reused. getProgressBar starts the animation and makes the icon visible
 * before returning it. The icon carries RelativeLayout params, so it is meant to go into a
 * RelativeLayout.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomProgressBar {

	private ImageView icon;
	private Activity activity;
	private Animation rotateAnim;
	
	public CustomProgressBar(Activity activity, int height) {
		this.activity = activity;
		icon = new ImageView(activity);
		icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_recharge_history_loading"));
		
		// height sets both sides, which keeps the icon square.
		icon.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
	}
	
	public ImageView getProgressBar() {
		show();
		return icon;
	}
	
	public void show() {
		// The animation is loaded on the first call only; later calls restart the same instance.
		if(rotateAnim == null)	rotateAnim = AnimationUtils.loadAnimation(activity, KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_rotate_loading"));
		icon.startAnimation(rotateAnim);
		
		icon.setVisibility(View.VISIBLE);
	}

}
