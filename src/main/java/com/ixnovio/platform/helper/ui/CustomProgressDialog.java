/*
 * Shows a full-screen loading dialog with a ring image centred on the display, with sizes scaled
 * to the screen. The constructor reads the display size into width, height and scale_h, and
 * onCreate builds the view tree from them, so those fields must be set first. show plays a
 * scale-up animation on the container and starts rotating the ring once that finishes. hide plays
 * a scale-down and calls the base hide only when it ends. The style, drawable and animations are
 * all looked up by name through KNPlatformResource.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomProgressDialog extends Dialog {
	private int width, height;
	/**
	 * Ratio of the longer screen side to 1136 px; every size in createView is multiplied by it.
	 */
	private float scale_h;
	private Activity context;
	/**
	 * Each animation is loaded on first use in show or hide and reused after that.
	 */
	private Animation scaleUpAnim, scaleDownAnim, rotateAnim;
	private RelativeLayout container;
	private ImageView loading_ring;

	public CustomProgressDialog(Activity context) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "Theme.LoadingDialog"));
		this.context = context;
		// Must run here, before onCreate, because createView reads width, height and scale_h.
		getDefaultWidth();
	}

	public RelativeLayout createView() {
		int ringWidth = 0;
		// The box side is 230*scale_h and the ring side is 78*scale_h, with the ring centred in
		// the box. At scale 2.0 the box is 460, the ring is 156, and both margins are (460-156)/2
		// = 152.
		int requiredRingWidth = (int) (230 * scale_h);
		ringWidth = (int) (78 * scale_h);

		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.TRANSPARENT);
		container = new RelativeLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);

		loading_ring = new ImageView(context);
		loading_ring.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_loading_ring"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ringWidth, ringWidth);
		params.leftMargin = (int) ((requiredRingWidth - ringWidth) / 2.0f);
		params.topMargin = (int) ((requiredRingWidth - ringWidth) / 2.0f);
		container.addView(loading_ring, params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(requiredRingWidth, requiredRingWidth);
		// Centres the box on the full display, e.g. width 1080 with box 460 gives leftMargin 310.
		params1.leftMargin = (int) ((width - requiredRingWidth) / 2.0f);
		params1.topMargin = (int) ((height - requiredRingWidth) / 2.0f);
		root.addView(container, params1);
		return root;
	}

	public void getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		// Takes the longer side whatever the orientation, so 640x1136 and 1136x640 both give scale
		// 1.0.
		if (height > width) {
			scale_h = (float) height / 1136.0f;
		} else {
			scale_h = (float) width / 1136.0f;
		}
	}

	@Override
	public void hide() {
		if (scaleDownAnim == null) {
			scaleDownAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_scale_down_loading"));
		}
		// The listener is set again on every call; the base hide waits for the end of the shrink,
		// so the shrink is seen before the window goes away.
		scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CustomProgressDialog.super.hide();
			}
		});
		container.startAnimation(scaleDownAnim);
		// Stops the scale-up and the rotation that show may have left running.
		if (scaleUpAnim != null) {
			scaleUpAnim.cancel();
		}
		if (rotateAnim != null) {
			rotateAnim.cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is sized to the full display, which matches the margins computed in
		// createView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(createView(), new RelativeLayout.LayoutParams(width, height));
	}

	@Override
	public void show() {
		// The base show runs first because on the first call it triggers onCreate, which creates
		// container and loading_ring before they are animated.
		super.show();
		if (scaleUpAnim == null) {
			scaleUpAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_scale_up_loading"));
		}
		scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// The rotation starts only after the scale-up has finished.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (rotateAnim == null) {
					rotateAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_rotate_loading"));
				}
				loading_ring.startAnimation(rotateAnim);
			}
		});
		container.startAnimation(scaleUpAnim);
	}

}
