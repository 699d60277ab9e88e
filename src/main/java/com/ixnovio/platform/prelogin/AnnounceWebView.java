/*
 * Builds the web-page announcement panel that PreLoginDialog sets inside its dialog: a title bar,
 * a WebView loading the given URL, and a row of buttons along the bottom. The constructor stores
 * the dialog size and works out screen scale factors. createView then creates the root frameBound
 * and fills it in a fixed order. getFrameBound and getParams hand the result to the dialog. Every
 * offset is a design unit multiplied by scale_w or scale_h. A button click either goes back
 * through the handler and PreLoginController, or finishes the activity and calls the registered
 * finish callback.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 公告(网页)的容器视图
 * 
 */
public class AnnounceWebView {
	private WebView webview;
	private RelativeLayout frameBound;
	/**
	 * Outer size of the panel in pixels, passed in by the caller (PreLoginDialog passes its own
	 * dialog width and height), not the screen size.
	 */
	private int width, height;
	/**
	 * Pixels per design unit, set by calculateSize from a 1136x640 landscape or 640x1136 portrait
	 * reference screen.
	 */
	private float scale_w, scale_h;
	private boolean isLandscape;
	private Activity context;
	private Handler handler;
	private RelativeLayout.LayoutParams frameBoundParams;
	private String url;
	/**
	 * True gives two buttons (finish and next); false gives a single close button.
	 */
	private boolean isSkip;

	/**
	 * calculateSize reads the activity passed in here, so calling it before the fields are
	 * assigned is fine.
	 */
	public AnnounceWebView(Activity context, Handler handler, boolean isSkip,
			String url, int dialogWidth, int dialogHeight) {
		this.context = context;
		this.calculateSize(context);
		this.handler = handler;
		this.width = dialogWidth;
		this.height = dialogHeight;
		this.isSkip = isSkip;
		this.url = url;
	}

	/**
	 * Adds the bottom button row to frameBound, so createView must have run first. isAsyncLogin
	 * decides whether the next button dismisses the dialog before the update step runs.
	 */
	public void addButtons(final boolean isAsyncLogin) {
		// 布局
		int layout_width = this.width;
		// The row is 120 units tall and each button sits 15 units down from its top, so with an
		// 80-unit button the button's bottom edge ends 40 units above the panel's bottom.
		int layout_height = (int) (120 * scale_h);
		int layout_margin_bottom = 0;
		if (isLandscape) {
			layout_margin_bottom = (int) (39 * scale_h);
		} else {
			layout_margin_bottom = (int) (39 * scale_w);
		}
		RelativeLayout buttons = new RelativeLayout(context);
		LayoutParams buttons_params = new LayoutParams(layout_width,
				layout_height);
		buttons_params.leftMargin = 0;
		// Placed 135 units above the panel's bottom, exactly where the WebView area from
		// addContent ends.
		buttons_params.topMargin = (int) (height - 135 * scale_h);

		if (isSkip) {// 如果可以跳过
			// Two equal buttons share the width minus 85 units: 35 left margin, 15 gap and 35
			// right margin. With width 750 and scale 1 each button is 332 px, and they sit at
			// 35..367 and 382..714.
			int button_width = (int) ((this.width - 85 * scale_w) / 2);
			int button_height = (int) (80 * scale_h);
			// 结束
			LayoutParams finish_b_params = new LayoutParams(button_width,
					button_height);
			finish_b_params.leftMargin = (int) (35 * scale_w);
			finish_b_params.topMargin = (int) (15 * scale_h);
			CustomButton finish_b = new CustomButton(context);
			finish_b.setText(KNPlatformResource.getInstance().getString(
					context, "k9_notice_finish_button"));
			finish_b.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
					* scale_h);
			finish_b.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(finish_b, isLandscape,
					scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL, 
					UIUtils.SEND_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE,
					UIUtils.BUTTON_STROKE_SMALL);
			buttons.addView(finish_b, finish_b_params);

			// 下次再说
			LayoutParams update_b_params = new LayoutParams(button_width,
					button_height);
			// Starting at button_width plus 50 units leaves the 15-unit gap after the first
			// button, which begins at 35.
			update_b_params.leftMargin = (int) (button_width + 50 * scale_w);
			update_b_params.topMargin = (int) (15 * scale_h);
			CustomButton update_b = new CustomButton(context);
			update_b.setText(KNPlatformResource.getInstance().getString(context,
					"k9_notice_next_button"));
			update_b.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
					* scale_h);
			update_b.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(update_b,
					isLandscape, scale_w, scale_h,
					UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL,
					UIUtils.CONNECT_LATER_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE,
					UIUtils.BUTTON_STROKE_SMALL);
			buttons.addView(update_b, update_b_params);

			frameBound.addView(buttons, buttons_params);
			// 事件监听
			update_b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With the dialog's innerHandler, DISMISS_DIALOG closes the dialog before the
					// update step may show its own view.
					if (isAsyncLogin)
						handler.sendEmptyMessage(PreLoginDialog.DISMISS_DIALOG);
					PreLoginController.getInstance().dispatchUpdate(isAsyncLogin);
				}
			});
			// Finishing the activity comes first. The FINISH callback runs only if one has been
			// registered.
			finish_b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.finish();
					KNPlatformListener.PlatformCallback callback = KNPlatformListener
							.getInstance().getPlatformCallback(
									KNPlatformListener.TYPE.FINISH);
					if (callback != null) {
						callback.finishGame();
					}
				}
			});
		} else {// 不可以跳过
			// The single button takes the full width less a 35-unit margin on each side.
			int button_width = (int) (this.width - 70 * scale_w);
			int button_height = (int) (80 * scale_h);
			LayoutParams close_b_params = new LayoutParams(button_width,
					button_height);
			close_b_params.leftMargin = (int) (35 * scale_w);
			close_b_params.topMargin = (int) (15 * scale_h);
			CustomButton close_b = new CustomButton(context);
			close_b.setText(KNPlatformResource.getInstance().getString(context,
					"k9_notice_close_button"));
			close_b.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
					* scale_h);
			close_b.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(close_b, isLandscape,
					scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL,
					UIUtils.CONNECT_LATER_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE,
					UIUtils.BUTTON_STROKE_SMALL);
			buttons.addView(close_b, close_b_params);

			frameBound.addView(buttons, buttons_params);

			close_b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.finish();
					KNPlatformListener.PlatformCallback callback = KNPlatformListener
							.getInstance().getPlatformCallback(
									KNPlatformListener.TYPE.FINISH);
					if (callback != null) {
						callback.finishGame();
					}
				}
			});
		}
	}

	/**
	 * Adds the WebView between the title bar and the button row. It also starts loading url, so
	 * url should be set before createView.
	 */
	public void addContent() {
		int content_width = (int) (this.width - 70 * scale_w);
		// The top sits at 120 units and the height is height minus 255, so the bottom lands at
		// height minus 135. For example, with height 600 and scale 1 the view covers 120..465 and
		// the buttons start at 465.
		int content_height = (int) (this.height - 255 * scale_h);
		LayoutParams params = new LayoutParams(content_width, content_height);
		params.topMargin = (int) (120 * scale_h);
		params.leftMargin = (int) (35 * scale_w);
		webview = new WebView(context);
		webview.setVerticalScrollbarOverlay(true);
		webview.setHorizontalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSaveFormData(false);
		
		WebSettings webSettings = webview.getSettings();
		
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setBuiltInZoomControls(true);
		
		// A wide viewport with overview mode zooms the page out to fit the view's width. Zoom
		// stays available through the built-in controls.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); 
		
		webview.loadUrl(url);
		// Deferring to the default WebViewClient behaviour keeps clicked links loading inside this
		// WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		frameBound.addView(webview, params);
	}

	/**
	 * Adds a 120-unit title strip across the full width. The text is 47 units from the left and
	 * centred vertically.
	 */
	public void addTitleBar() {
		int title_width = this.width;
		int title_height = (int) (120 * scale_h);
		int width_title = (int) (171 * scale_h);
		int height_title = (int) (34 * scale_h);
		RelativeLayout title = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new LayoutParams(title_width,
				title_height);
		// 标题栏的标题
		TextView title_text = new TextView(context);
		title_text.setText(KNPlatformResource.getInstance().getString(context,
				"k9_notice_title"));
		title_text.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.LARGE_TEXT_SIZE * scale_h);
		title_text.getPaint().setFakeBoldText(true);
		LayoutParams text_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text_params.leftMargin = (int) (47 * scale_w);
		text_params.addRule(RelativeLayout.CENTER_VERTICAL);
		title.addView(title_text, text_params);

		frameBound.addView(title, params);
	}

	/**
	 * 根据屏幕尺寸计算缩放比例
	 * 
	 * @param activity
	 */
	public void calculateSize(Activity activity) {
		// Portrait or landscape is judged only by comparing the display's pixel width and height.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		isLandscape = dm.heightPixels < dm.widthPixels;
		int width_ = dm.widthPixels;
		int height_ = dm.heightPixels;
		// A 1920x1080 landscape display gives scale_w = 1920/1136 ≈ 1.69 and scale_h = 1080/640 =
		// 1.6875. Portrait swaps the reference sizes.
		scale_w = isLandscape ? width_ / 1136f : width_ / 640f;
		scale_h = isLandscape ? height_ / 640f : height_ / 1136f;
	}

	@SuppressWarnings("deprecation")
	public void createView(boolean isAsyncLogin) {
		// frameBound must exist before the add methods run, because each of them adds its child to
		// it.
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(this.width,
				this.height);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true,
						true, true, 10F, KNInitConfiguration.bgColor,
						KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		// Title, content and then buttons: views added later draw above earlier ones wherever they
		// overlap.
		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return this.frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return this.frameBoundParams;
	}

}
