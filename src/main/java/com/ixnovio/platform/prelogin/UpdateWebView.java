/*
 * Builds a rounded update-notice panel of a given pixel size, with a title bar holding the app
 * icon, a WebView showing the page at url, and a bottom button bar. The constructor first derives
 * scale factors from the display, and every later size and margin is a reference-layout value
 * multiplied by them. createView must run first: it creates the root frameBound, then fills it top
 * to bottom through addTitleBar, addContent and addButtons, which all add into it. In force mode
 * the bar holds only an update button that opens the store; otherwise a cancel button also appears
 * and continues the login flow.
 */
package com.ixnovio.platform.prelogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 更新Web说明
 */
public class UpdateWebView {

	/**
	 * Screen pixels per reference pixel of a 1136x640 layout (640x1136 in portrait), set by
	 * calculateSize.
	 */
	private float scale_w;
	private float scale_h;

	/**
	 * When true, addButtons shows only the update button, so the panel offers no way to continue
	 * without updating.
	 */
	private boolean isForce;
	private String url;

	/**
	 * Panel size in pixels; child positions are computed inside this box, not from the screen
	 * size.
	 */
	private int width, height;

	private WebView webview;

	/**
	 * Root panel; it stays null until createView, and the add methods call addView on it.
	 */
	private RelativeLayout frameBound;

	private boolean isLandscape;

	private LayoutParams frameBoundParams;

	private Activity context;

	/**
	 * Scale factors are measured once, from the display as it is now, so a later rotation does not
	 * change them.
	 */
	public UpdateWebView(Activity context, Handler handler, boolean isForce, String url, int width, int height) {
		this.context = context;
		calculateSize(context);
		this.width = width;
		this.height = height;
		this.isForce = isForce;
		this.url = url;
	}

	/**
	 * Places the bottom button bar; its buttons come from the string resources, so a missing key
	 * leaves that button's text null.
	 */
	public void addButtons(final boolean isAsyncLogin) {
		// width, height
		int w, h;
		w = width;
		h = (int) (120 * scale_h);
		// left, top
		int l, t;
		l = 0;
		// landscape
		if (isLandscape) {
			// The bar is 120 scaled units tall and starts 135 above the panel bottom, so it ends
			// 15 above the bottom edge, directly under the WebView from addContent.
			t = (int) (height - 135 * scale_h);
		}
		// portrait
		else {
			t = (int) (height - 135 * scale_h);
		}
		RelativeLayout linearlayout = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(w, h);
		layoutParams.leftMargin = l;
		layoutParams.topMargin = t;
		// not force
		if (!isForce) {
			// width, height, left, top
			int w1, h1, l1, t1;
			// Two equal buttons share the width minus 85 units: 35 on each side and 15 between
			// them. With width 1000 and scale_w 1, w1 = 457, so the left button spans 35–492 and
			// the right one 507–964.
			w1 = (int) ((width - 85 * scale_w) / 2);
			h1 = (int) (80 * scale_h);
			l1 = (int) (35 * scale_w);
			t1 = (int) (15 * scale_h);
			// left button
			LayoutParams leftButtonParams = new LayoutParams(w1, h1);
			leftButtonParams.leftMargin = l1;
			leftButtonParams.topMargin = t1;
			CustomButton leftButton = new CustomButton(context);
			leftButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			leftButton.getPaint().setFakeBoldText(true);// 设置是否为粗体
			UIUtils.setRoundCornerBackgroundDrawable(leftButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			linearlayout.addView(leftButton, leftButtonParams);
			// right button
			LayoutParams rightButtonParams = new LayoutParams(w1, h1);
			// Starting at w1 + 50 places the right button 15 units after the left one ends, since
			// the left one starts at 35.
			rightButtonParams.leftMargin = (int) (w1 + 50 * scale_w);
			rightButtonParams.topMargin = (int) (15 * scale_h);
			CustomButton rightButton = new CustomButton(context);
			rightButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			rightButton.getPaint().setFakeBoldText(true);// 设置是否为粗体
			UIUtils.setRoundCornerBackgroundDrawable(rightButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			linearlayout.addView(rightButton, rightButtonParams);
			frameBound.addView(linearlayout, layoutParams);
			// right button on click listener
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel skips the update and hands control back to the pre-login controller
					// with the same async flag given to createView.
					PreLoginController.getInstance().dispatchLogin(isAsyncLogin);
				}
			});
			// left button on click listener
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The update button opens the store listing for the app id held by
					// VariableManager.
					AppHelper.launchGooglePlayStore(UpdateWebView.this.context, VariableManager.getInstance().getAppId());
				}
			});
		}
		// force
		else {
			// width, height, left, top
			int w1, h1, l1, t1;
			// A single button fills the width minus 35-unit margins on each side.
			w1 = (int) (width - 70 * scale_w);
			h1 = (int) (80 * scale_h);
			l1 = (int) (35 * scale_w);
			t1 = (int) (15 * scale_h);
			// button
			LayoutParams buttonParams = new LayoutParams(w1, h1);
			buttonParams.leftMargin = l1;
			buttonParams.topMargin = t1;
			CustomButton leftButton = new CustomButton(context);
			leftButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			leftButton.getPaint().setFakeBoldText(true);// 设置是否为粗体
			UIUtils.setRoundCornerBackgroundDrawable(leftButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			linearlayout.addView(leftButton, buttonParams);
			frameBound.addView(linearlayout, layoutParams);
			// left button on click listener
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.launchGooglePlayStore(UpdateWebView.this.context, VariableManager.getInstance().getAppId());
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void addContent() {
		// The WebView runs from 120 units down, just below the title bar, to height minus 135,
		// where the button bar starts, with 35-unit side margins.
		int top = (int) (120 * scale_h);
		int w, h, l;
		w = (int) (width - 70 * scale_w);
		h = (int) (height - 255 * scale_h);
		l = (int) (35 * scale_w);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(w, h);
		layoutParams.topMargin = top;
		layoutParams.leftMargin = l;
		// web view
		webview = new WebView(context);
		webview.setVerticalScrollbarOverlay(true);
		webview.setHorizontalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		// JavaScript is needed for the update page to run its scripts; wide viewport plus overview
		// mode zooms the page out to fit the view width.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSaveFormData(false);
		WebSettings set = webview.getSettings();
		set.setSupportZoom(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setBuiltInZoomControls(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		webview.loadUrl(url);
		// webview listener
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		frameBound.addView(webview, layoutParams);
	}

	/**
	 * Title bar of 120 scaled units at the top of the panel, with the title text on the left and
	 * the app icon on the right.
	 */
	public void addTitleBar() {
		// width, height
		int w, h;
		w = width;
		h = (int) (120 * scale_h);
		// top
		int t;
		t = (int) (210 * scale_h);
		// textView left
		int tVlL;
		tVlL = (int) (36 * scale_h);
		// image width, height
		int iW, iH;
		// Landscape uses scale_h and portrait uses scale_w, so the icon always scales with the
		// screen's short edge (640 reference pixels) and stays square.
		if (isLandscape) {
			iW = iH = (int) (80 * scale_h);
		} else {
			iW = iH = (int) (80 * scale_w);
		}
		RelativeLayout linearlayout = new RelativeLayout(context);
		LayoutParams layoutParams = new LayoutParams(w, h);
		// title textview
		TextView titletv = new TextView(context);
		titletv.setText(KNPlatformResource.getInstance().getString(context, "k9_update_title"));
		titletv.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		titletv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		titletv.getPaint().setFakeBoldText(true);// 设置是否为粗体
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin = (int) (47 * scale_w);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		linearlayout.addView(titletv, titleParams);
		// icon image view
		ImageView icon = new ImageView(context);
		// The icon is the host app's own launcher icon, read from the package manager.
		String packageName = context.getPackageName();
		ApplicationInfo appInfo = null;
		Drawable src = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			src = context.getPackageManager().getApplicationIcon(appInfo);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		src.setBounds(0, 0, iW, iH);
		icon.setImageDrawable(src);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iW, iH);
		// The left margin places the icon's right edge 35 units inside the panel's right edge.
		iconParams.leftMargin = (int) (this.width - 35 * scale_w - iW);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		linearlayout.addView(icon, iconParams);
		frameBound.addView(linearlayout, layoutParams);
	}

	/**
	 * 由于高分屏与低分屏得到的高宽是不一样的, 但是高宽比确实一样的
	 */
	public void calculateSize(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as portrait, because the test needs width to be strictly greater.
		isLandscape = dm.heightPixels < dm.widthPixels;
		// w & h
		int w, h;
		w = dm.widthPixels;
		h = dm.heightPixels;
		// screen w & h
		int pW, pH;
		if (isLandscape) {
			pW = 1136;
			pH = 640;
		} else {
			pW = 640;
			pH = 1136;
		}
		// Example: a 1920x1080 landscape screen gives scale_w = 1920/1136 ≈ 1.690 and scale_h =
		// 1080/640 = 1.6875; the same device in portrait gives the two values swapped.
		scale_w = w / (float) pW;
		scale_h = h / (float) pH;
	}

	/**
	 * 创建区域界面背景
	 */
	public void createView(final boolean isAsyncLogin) {
		// Builds the panel; getFrameBound and getParams return null until this has run.
		frameBound = new RelativeLayout(context);
		frameBoundParams = new LayoutParams(width, height);
		// 设置圆角背景
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		// Children are added in this order, so later ones draw over earlier ones where they
		// overlap.
		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public LayoutParams getParams() {
		return frameBoundParams;
	}

}
