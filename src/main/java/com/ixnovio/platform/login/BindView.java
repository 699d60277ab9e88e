/*
 * Builds, in code, a square panel showing an account name and password under a warning tip, with a
 * close icon and a bind button, every position and size being a fraction of one edge length.
 * createView must run first: it fixes the edge through calculateSize and getDefaultWidth, creates
 * the root RelativeLayout, then adds the close icon, the info block and the button, each reading
 * width_, height_ and the scale fields. getFrameBound and getParams return null until then.
 * showDialog wraps that sequence in a Dialog; the Handler constructor leaves dialog null, so the
 * buttons then dismiss nothing.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 构建绑定帐号页面，在页面上显示帐号和密码
 */
public class BindView {
	/**
	 * Panel edge in pixels; zero means not yet computed, which is calculateSize's guard, and
	 * height_ is only ever set equal to it.
	 */
	private int width_ = 0;
	private int height_ = 0;
	/**
	 * Share of the shorter display side the panel takes, so a 1080 px side gives (int)(1080 *
	 * 15/16) = 1012.
	 */
	private double MAX_FRAME_WIDTH_RATE = 15 / 16d;
	private Activity context; // 用以获取上下文
	private Dialog dialog; // 页面，如为Dialog传递需对其进行操作
	private Handler handler;
	private String account; // 显示的用户名
	private String pwd;// 显示的用户密码

	private RelativeLayout frameBound; // 绑定帐号的主Layout
	private RelativeLayout.LayoutParams frameBoundParams; // 绑定帐号的布局显示
	private boolean isLandscape; // 界面是否为横向
	/**
	 * Display width over a reference width, 1136 in landscape and 640 in portrait; set only as a
	 * side effect of getDefaultWidth.
	 */
	private float scale_w; // 宽度缩放比例

	private int screenWidth;

	/**
	 * Display height over 640 in landscape or 1136 in portrait; scales the bind button's text and
	 * rounded background.
	 */
	private float scale_h;// 高度缩放比例

	/**
	 * Constructor used by showDialog; the given dialog is what the close and bind buttons dismiss.
	 */
	public BindView(Activity context, Dialog dialog, String account, String pwd) {
		super();
		this.context = context;
		this.dialog = dialog;
		this.account = account;
		this.pwd = pwd;
	}

	public BindView(Activity context, Handler handler, String account, String pwd) {
		super();
		this.context = context;
		this.handler = handler;
		this.account = account;
		this.pwd = pwd;
	}

	/**
	 * Shows the bind reminder on the activity, in a Theme.CommonDialog dialog that its buttons
	 * dismiss.
	 */
	public static void showDialog(Activity activity, String account, String pwd) {
		Dialog dialog = new Dialog(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "Theme.CommonDialog"));
		BindView view = new BindView(activity, dialog, account, pwd);
		view.createView();
		dialog.setContentView(view.getFrameBound(), view.getParams());
		dialog.show();
	}

	/**
	 * 添加绑定帐号按钮
	 */
	private void addButton() {
		// The button spans 53/60 of the edge with 7/120 free on each side, so it sits centered:
		// for a 1012 px edge it is 893 px wide at left 59 and 134 px high.
		int width_1 = (int) (width_ * 53 / 60f);
		int height_1 = (int) (height_ * 2 / 15f);
		int paddingBottom = (int) (height_ * 7 / 120f);
		// Top margin leaves 7/120 of the edge below the button: 1012 - 134 - 59 = 819.
		int field = height_ - height_1 - paddingBottom;
		int paddingleft = (int) (width_ * 7 / 120f);
		RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(width_1, height_1);
		paramsButton.topMargin = field;
		paramsButton.leftMargin = paddingleft;
		CustomButton button = new CustomButton(context);
		button.setText(KNPlatformResource.getInstance().getString(context, "k9_login_bind_account"));
		// Sizes are raw pixels; unlike the info labels, which scale by width_/640, the button text
		// scales by the orientation-aware height ratio.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		button.getPaint().setFakeBoldText(true);

		UIUtils.setRoundCornerBackgroundDrawable(button, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

		frameBound.addView(button, paramsButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) { // dialog不为空则关闭，否则什么也不用做
					dialog.dismiss();
				}
				// The click time is saved under bind_time before the account page is opened.
				PreferenceUtils.saveLong(context, "bind_time", System.currentTimeMillis()); // 记录绑定时间
				// The page is started from the platform's root activity rather than from context,
				// and the EMAIL page is selected by passing the enum ordinal as the page extra.
				Activity activity = KNPlatform.getInstance().getRootActivity();
				Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
				intent.putExtra("page", KNPlatformDashboardActivity.PAGE.EMAIL.ordinal());
				activity.startActivity(intent);

			}
		});
	}

	/**
	 * 添加标题框的关闭按钮
	 */
	private void addTitleBar() {
		// The close icon is a tenth of the edge each way, placed 7/120 from the top and 103/120
		// from the left: for 1012 px a 101 px square at (868, 59), leaving 43 px to the right.
		int closeButtonSize = (int) (width_ / 10f);
		int closeBottonSize = (int) (height_ / 10f);
		int closeTopMargin = (int) (width_ * 7 / 120f);
		int closeLeftMargin = (int) (width_ * 103 / 120f);

		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(closeButtonSize, closeBottonSize);
		paramsTitle.topMargin = closeTopMargin;
		paramsTitle.leftMargin = closeLeftMargin;
		ImageView imageClose = new ImageView(context);
		imageClose.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_close_button"));
		imageClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		frameBound.addView(imageClose, paramsTitle);
	}

	/**
	 * Stacks a warning tip, then a label and value for the account and again for the password, in
	 * a block 14/15 of the edge wide and 17/30 high. For a 1012 px edge the rows take 134 (+16
	 * margin), 101, 109, 101 and 109 px, 570 in all, which fits the 573 px block placed at (33,
	 * 168).
	 */
	private void addUserInfoBox() {
		int bangLayoutWidth = (int) (width_ * 14 / 15f);
		// 计算帐号绑定的窗口高度
		int bangLayoutHeight = (int) (height_ * 17 / 30f);
		int nameTxtViewHeight = (int) (height_ / 10f);
		int nameEditHeight = (int) (height_ * 13 / 120f);
		int pswTxtViewHeight = (int) (height_ / 10f);
		int pswEditHeight = (int) (height_ * 13 / 120f);
		int bindTipHeight = (int) (height_ * 2 / 15f);
		int bindTipPadding = (int) (width_ / 30f);
		// The warning icon is a square of 29/600 of the edge, 48 px for 1012; its bounds are set
		// by hand because setCompoundDrawables uses the drawable's bounds as they stand.
		int bindTipDrawableSize = (int) (width_ * 29 / 600f);
		int bindTipCompoundPadding = (int) (width_ / 30f);

		RelativeLayout.LayoutParams paramsBind = new RelativeLayout.LayoutParams(bangLayoutWidth, bangLayoutHeight);
		paramsBind.topMargin = (int) (height_ * 5 / 30f);
		paramsBind.leftMargin = (int) (width_ / 30f);
		LinearLayout layoutBind = new LinearLayout(context);
		layoutBind.setLayoutParams(paramsBind);
		layoutBind.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams paramsBindTip = new LinearLayout.LayoutParams(bangLayoutWidth, bindTipHeight);
		paramsBindTip.bottomMargin = (int) (height_ / 60f);
		TextView txtViewBind = new TextView(context);

		txtViewBind.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Drawable drawable = KNPlatformResource.getInstance().getDrawable(context, "k9_login_warn_icon");
		drawable.setBounds(0, 0, bindTipDrawableSize, bindTipDrawableSize);
		txtViewBind.setCompoundDrawables(drawable, null, null, null);
		txtViewBind.setCompoundDrawablePadding(bindTipCompoundPadding);

		// Text sizes in this block are pixels scaled by width_/640, so they follow the panel edge,
		// not the orientation ratios.
		txtViewBind.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.SMALL_TEXT_SIZE * width_ / 640f));
		txtViewBind.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		txtViewBind.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_tips"));

		txtViewBind.setBackgroundColor(Color.TRANSPARENT);
		txtViewBind.setPadding(bindTipPadding, 0, bindTipPadding, 0);
		// 用户信息区块
		LinearLayout.LayoutParams paramsUserInfo = new LinearLayout.LayoutParams(bangLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout boxUserInfo = new LinearLayout(context);
		boxUserInfo.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsUserNameBox = new LinearLayout.LayoutParams(bangLayoutWidth, nameTxtViewHeight);
		TextView txtUserNameBox = new TextView(context);

		txtUserNameBox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		txtUserNameBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.MEDIUM_TEXT_SIZE * width_ / 640f));
		txtUserNameBox.setTextColor(UIUtils.BG_WHITE);
		txtUserNameBox.setText(KNPlatformResource.getInstance().getString(context, "k9_quick_login_username_text"));

		txtUserNameBox.setBackgroundColor(Color.TRANSPARENT);

		txtUserNameBox.setLayoutParams(paramsUserNameBox);
		boxUserInfo.addView(txtUserNameBox);

		LinearLayout.LayoutParams paramsUserName = new LinearLayout.LayoutParams(bangLayoutWidth, nameEditHeight);

		TextView txtUserName = new TextView(context);

		txtUserName.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.LARGE_TEXT_SIZE * width_ / 640f));
		txtUserName.setTextColor(UIUtils.TEXT_YELLOW_COLOR);
		txtUserName.setText(account);

		txtUserName.setBackgroundColor(Color.TRANSPARENT);

		txtUserName.setLayoutParams(paramsUserName);
		boxUserInfo.addView(txtUserName);

		LinearLayout.LayoutParams paramsUserPSWBox = new LinearLayout.LayoutParams(bangLayoutWidth, pswTxtViewHeight);
		TextView pswTxtViewBox = new TextView(context);

		pswTxtViewBox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		pswTxtViewBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.MEDIUM_TEXT_SIZE * width_ / 640f));
		pswTxtViewBox.setTextColor(UIUtils.BG_WHITE);
		pswTxtViewBox.setText(KNPlatformResource.getInstance().getString(context, "k9_quick_login_password_text"));

		pswTxtViewBox.setBackgroundColor(Color.TRANSPARENT);

		pswTxtViewBox.setLayoutParams(paramsUserPSWBox);
		boxUserInfo.addView(pswTxtViewBox);
		LinearLayout.LayoutParams paramsUserPSW = new LinearLayout.LayoutParams(bangLayoutWidth, pswEditHeight);

		TextView txtUserPSW = new TextView(context);

		txtUserPSW.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		txtUserPSW.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.LARGE_TEXT_SIZE * width_ / 640f));
		txtUserPSW.setTextColor(UIUtils.TEXT_YELLOW_COLOR);
		txtUserPSW.setText(pwd);

		txtUserPSW.setBackgroundColor(Color.TRANSPARENT);

		txtUserPSW.setLayoutParams(paramsUserPSW);
		boxUserInfo.addView(txtUserPSW);

		layoutBind.addView(txtViewBind, paramsBindTip);
		layoutBind.addView(boxUserInfo, paramsUserInfo);

		// 将各部分内容添加到主layout中
		frameBound.addView(layoutBind, paramsBind);
	}

	/**
	 * Measures the display only once; later createView calls on the same instance reuse the edge
	 * and the scale values.
	 */
	private void calculateSize() {
		// 尚未计算尺寸时才计算
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}
	}

	public void createView() {
		// The size has to be known first, because the root params and every add step read width_
		// and height_.
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);

		// 圆角背景
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor,
				UIUtils.STROKE_WIDTH));

		// When the window is not fullscreen, the top of the visible display frame is taken as the
		// status bar height and removed before centering.
		boolean fullscreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = 0;
		if (!fullscreen) {
			statusBarHeight = frame.top;
		}

		// Left margin is 1/20 of the edge; the top margin centers the panel in the decor view's
		// measured height below the status bar, e.g. (1920 - 72 - 1012) / 2 = 418.
		int contentLeft = (int) (width_ / 20f);
		int contentTop = (context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;

		frameBoundParams.leftMargin = contentLeft;
		frameBoundParams.topMargin = contentTop;
		// 视图添加部分
		addTitleBar();
		addUserInfoBox();
		addButton();
	}

	/**
	 * Returns 15/16 of the shorter display side and, as side effects, sets screenWidth, both scale
	 * ratios and isLandscape. Landscape needs height strictly less than width, so a square display
	 * counts as portrait; 1080x1920 gives scale_w 1.6875, scale_h about 1.69 and returns 1012.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		if (dm.heightPixels < dm.widthPixels) {
			scale_w = dm.widthPixels / 1136f;
			scale_h = dm.heightPixels / 640f;
			isLandscape = true;
		} else {
			scale_w = dm.widthPixels / 640f;
			scale_h = dm.heightPixels / 1136f;
			isLandscape = false;
		}
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Carries the centering margins set in createView; null before it runs.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
}
