/*
 * Builds a square, rounded login panel that shows a stored account name and password under a
 * warning tip, with a start button that logs in using those same credentials. Call createView
 * first: it sizes the panel through calculateSize and getDefaultWidth, creates frameBound and its
 * layout params, then adds the info box and the button. getFrameBound and getParams only hand back
 * what createView built. Every child size and margin is a fixed fraction of width_ or height_, so
 * the whole layout scales with the panel side.
 */
package com.ixnovio.platform.login.easylogin;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

public class EasyLoginView {

	private KNPlatformLoginActivity context;
	
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;

	/**
	 * Set by getDefaultWidth (true when the screen is wider than tall) and passed to the start
	 * button's rounded-background helper.
	 */
	private boolean isLandscape;
	
	private int screenWidth;
	/**
	 * Screen pixels divided by a 640x1136 reference, with the two axes swapped in landscape; set
	 * by getDefaultWidth and used for the start button's text size and background.
	 */
	private float scale_w;
	private float scale_h;
	/**
	 * Panel side in pixels; 0 means not yet computed, which is what lets calculateSize call
	 * getDefaultWidth exactly once.
	 */
	private int width_=0;
	private int height_=0;
	/**
	 * Panel side as a share of the shorter screen side: a 1080-pixel side gives (int)(1080*15/16)
	 * = 1012.
	 */
	private double MAX_FRAME_WIDTH_RATE = 15d / 16d;
	
	private Handler handler;
	private String account;
	private String pwd;
	
	////////////////////////////////////////////  Init  ////////////////////////////////////
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public EasyLoginView(
			final KNPlatformLoginActivity context,
			Handler handler,
			String account,
			String pwd) {
		this.context = context;
		this.handler = handler;
		this.account = account;
		this.pwd = pwd;
	}
	
	/**
	 * 添加控件 - 开始按钮
	 */
	private void addButton(){
		// For a 1012 panel: width (int)(894.07) = 894, height 134, left margin 59, top margin
		// 1012-134-59 = 819, so the button has 59-pixel gaps on the left, right and bottom.
		int button_button_width = (int)(width_*53/60f);
		int button_button_height = (int)(height_*2/15f);
		int button_button_margin_top = height_ - button_button_height
				- (int)(height_ * 7 / 120f);
		int button_button_margin_left = (int)(width_*7/120f);
		

		RelativeLayout.LayoutParams login_button = new RelativeLayout.LayoutParams(button_button_width,
				button_button_height);
		login_button.topMargin = button_button_margin_top;
		login_button.leftMargin = button_button_margin_left;
		
		CustomButton btnLogin = new CustomButton(context);
		btnLogin.setText(
				KNPlatformResource.getInstance().getString(
						context, "k9_login_start_button"));
		btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.LARGE_TEXT_SIZE*scale_h);
		btnLogin.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(btnLogin,isLandscape,scale_w,scale_h,UIUtils.BUTTON_RADIUS_LARGE,UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(btnLogin, login_button);
		
		// Tapping logs in with the account and pwd given to the constructor, reporting through the
		// same handler.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginController.getInstance().loginByAccount(context, handler, account, pwd, false);
			}
		});
	}

	/**
	 * 添加控件 - 登录身份
	 */
	private void addUserInfoBox(){
		// For a 1012 panel the box is 944 wide and 573 tall, placed 101 down and 33 in, so it ends
		// at 674, above the button's top at 819.
		int easyinfo_frame_width = (int)(width_*14/15f);
		int easyinfo_frame_height = (int)(height_*17/30f);
		int easyinfo_frame_margin_top = (int)(height_*3/30f);
		int easyinfo_frame_margin_left = (int)(width_/30f);
		
		int easyinfo_text_username_title_width = (int)(width_*14/15f);
		int easyinfo_text_username_title_height = (int)(height_/10f);
		
		int easyinfo_text_username_info_width = (int)(width_*14/15f);
		int easyinfo_text_username_info_height = (int)(height_*13/120f);
		
		int easyinfo_text_password_title_width = (int)(width_*14/15f);
		int easyinfo_text_password_title_height = (int)(height_/10f);
		
		int easyinfo_text_password_info_width = (int)(width_*14/15f);
		int easyinfo_text_password_info_height = (int)(height_*13/120f);
		
		int easyinfo_tip_width = (int)(width_*14/15f);
		int easyinfo_tip_height = (int)(height_*2/15f);
		int easyinfo_tip_margin_bottom =(int)(height_/60f);
		int easyinfo_tip_padding_left =(int)(width_/30f);
		int easyinfo_tip_image_width =(int)(width_*29/600f);
		int easyinfo_tip_image_padding = (int)(width_/30f);
		RelativeLayout.LayoutParams easyinfo_frame = new RelativeLayout.LayoutParams(easyinfo_frame_width,
				easyinfo_frame_height);
		easyinfo_frame.topMargin = easyinfo_frame_margin_top;
		easyinfo_frame.leftMargin = easyinfo_frame_margin_left;
		LinearLayout easyinfo = new LinearLayout(context);
		easyinfo.setLayoutParams(easyinfo_frame);
		easyinfo.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams easyinfo_tip_params = 
				new LinearLayout.LayoutParams(easyinfo_tip_width, easyinfo_tip_height);
		easyinfo_tip_params.bottomMargin=easyinfo_tip_margin_bottom;
		
		TextView easyinfo_tip = new TextView(context);
		easyinfo_tip.setGravity(Gravity.LEFT|Gravity.CENTER);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here: a
		// square of (int)(1012*29/600) = 48 pixels for a 1012 panel.
		Drawable drawable = KNPlatformResource.getInstance().getDrawable(context, "k9_login_warn_icon");
		drawable.setBounds(0, 0, easyinfo_tip_image_width, easyinfo_tip_image_width);
		easyinfo_tip.setCompoundDrawables(drawable, null, null, null);
		easyinfo_tip.setCompoundDrawablePadding(easyinfo_tip_image_padding);
		// Text in this box scales by the panel width over 640 and is truncated to whole pixels,
		// while the button text scales by scale_h.
		easyinfo_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.SMALL_TEXT_SIZE * width_/640f));
		easyinfo_tip.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		easyinfo_tip.setText(KNPlatformResource.getInstance().getString(
				context, "k9_dashboard_profile_tips"));
		easyinfo_tip.setBackgroundColor(Color.TRANSPARENT);
		easyinfo_tip.setPadding(easyinfo_tip_padding_left, 0, easyinfo_tip_padding_left, 0);
		
		LinearLayout.LayoutParams easyinfo_params = new LinearLayout.LayoutParams(
				easyinfo_frame_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout easyinfo_box = new LinearLayout(context);
		easyinfo_box.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams easyinfo_username_title_params = new LinearLayout.LayoutParams(
				easyinfo_text_username_title_width, easyinfo_text_username_title_height);
		TextView easyinfo_username_title = new TextView(context);
		easyinfo_username_title.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		easyinfo_username_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.MEDIUM_TEXT_SIZE * width_/640f));
		easyinfo_username_title.setTextColor(UIUtils.BG_WHITE);
		easyinfo_username_title.setText(KNPlatformResource.getInstance().getString(
				context, "k9_quick_login_username_text"));
		easyinfo_username_title.setBackgroundColor(Color.TRANSPARENT);
		easyinfo_username_title.setLayoutParams(easyinfo_username_title_params);
		easyinfo_box.addView(easyinfo_username_title);

		LinearLayout.LayoutParams easyinfo_username_info_params = new LinearLayout.LayoutParams(
				easyinfo_text_username_info_width, easyinfo_text_username_info_height);
		TextView easyinfo_username_info = new TextView(context);
		easyinfo_username_info.setGravity(Gravity.TOP | Gravity.CENTER);
		easyinfo_username_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.LARGE_TEXT_SIZE * width_/640f));
		easyinfo_username_info.setTextColor(UIUtils.TEXT_YELLOW_COLOR);
		easyinfo_username_info.setText(account);
		easyinfo_username_info.setBackgroundColor(Color.TRANSPARENT);
		easyinfo_username_info.setLayoutParams(easyinfo_username_info_params);
		
		easyinfo_box.addView(easyinfo_username_info);

		LinearLayout.LayoutParams easyinfo_password_title_params = new LinearLayout.LayoutParams(
				easyinfo_text_password_title_width, easyinfo_text_password_title_height);
		
		TextView easyinfo_password_title = new TextView(context);
		easyinfo_password_title.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		easyinfo_password_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.MEDIUM_TEXT_SIZE * width_/640f));
		easyinfo_password_title.setTextColor(UIUtils.BG_WHITE);
		easyinfo_password_title.setText(KNPlatformResource.getInstance()
				.getString(context,	"k9_quick_login_password_text"));
		easyinfo_password_title.setBackgroundColor(Color.TRANSPARENT);
		easyinfo_password_title.setLayoutParams(easyinfo_password_title_params);
		easyinfo_box.addView(easyinfo_password_title);

		LinearLayout.LayoutParams easyinfo_password_password_params = new LinearLayout.LayoutParams(
				easyinfo_text_password_info_width, easyinfo_text_password_info_height);
		TextView easyinfo_password_info = new TextView(context);
		easyinfo_password_info.setGravity(Gravity.TOP | Gravity.CENTER);
		easyinfo_password_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.LARGE_TEXT_SIZE * width_/640f));
		easyinfo_password_info.setTextColor(UIUtils.TEXT_YELLOW_COLOR);
		easyinfo_password_info.setText(pwd);
		easyinfo_password_info.setBackgroundColor(Color.TRANSPARENT);
		easyinfo_password_info.setLayoutParams(easyinfo_password_password_params);
		
		easyinfo_box.addView(easyinfo_password_info);
		
		// The tip goes in first, so the vertical layout shows it above the name and password rows.
		easyinfo.addView(easyinfo_tip,easyinfo_tip_params);
		easyinfo.addView(easyinfo_box,easyinfo_params);

		frameBound.addView(easyinfo, easyinfo_frame);
	}
	private void calculateSize() {

		// width_ starts at 0 and nothing else sets it, so only the first call measures the screen;
		// height_ copies width_, which keeps the panel square.
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}

	}

	/**
	 * 创建视图方法，创建相关控件
	 */
	public void createView() {

		// Must run before the add methods, because it fills width_, height_, the scale factors and
		// isLandscape that they read.
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, true, true, true,
				10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor,
				UIUtils.STROKE_WIDTH));

		boolean fullscreenFlag = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect rect = new Rect();
		context.getWindow().getDecorView().
				getWindowVisibleDisplayFrame(rect);
		// In fullscreen no status bar is subtracted; otherwise the top of the visible frame gives
		// its height.
		int statusBarHeight = fullscreenFlag ? 0 : rect.top;
		int margin_left = (int) (width_*1 / 20f);
		// Centres the panel vertically below the status bar: decor height 1920, status bar 63 and
		// panel 1012 give (1920-63-1012)/2 = 422. The left margin for 1012 is 50.
		int margin_top = (context.getWindow().getDecorView().getMeasuredHeight()
					- statusBarHeight - height_) / 2;
		
		frameBoundParams.leftMargin = margin_left;
		frameBoundParams.topMargin = margin_top;

		addUserInfoBox();
		addButton();

	}

	public int getDefaultWidth(){
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The shorter side sets the panel size. A square screen counts as portrait and uses the
		// 640x1136 reference.
		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		if (dm.heightPixels < dm.widthPixels) {
			scale_w = (float) dm.widthPixels / 1136f;
			scale_h = (float) dm.heightPixels / 640f;
			isLandscape = true;
		} else {
			scale_w = (float) dm.widthPixels / 640f;
			scale_h = (float) dm.heightPixels / 1136f;
			isLandscape = false;
		}
		

		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);

	}
	
	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

}
