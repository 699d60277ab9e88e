/*
 * Builds a square login panel for a login activity, sized from the screen's shorter side, and
 * wires up its buttons. createView first fixes the panel size through calculateSize and
 * getDefaultWidth. Those also set the scale factors and orientation flag that addTitleBar,
 * addLoginBox and addButtons read; after that come the child views and the click listeners, and
 * getFrameBound and getParams return null until createView has run. The login button checks the
 * typed account and password and passes them, with the handler, to LoginController. The sign-up
 * and forget-password controls each build another view with the same activity and handler and set
 * it as the activity's content.
 */
package com.ixnovio.platform.login;

import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.forget.ForgetPasswordView;
import com.ixnovio.platform.login.signup.SignUpView;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Login dialog.
 */
public class LoginView {

	/** width of the dialog */
	private int width_ = 0;
	/** height of the dialog */
	private int height_ = 0;
	
	/** true if current orientation landscape */
	private boolean isLandscape;
	/** shorter side of the screen in pixels */
	private int screenWidth;
	/** current width ratio based on 640 x 1136 resolution screen on the phone */
	private float scale_w;
	/** current height ratio based on 640 x 1136 resolution screen on the phone */
	private float scale_h;
	
	/** the base bound */
	private RelativeLayout frameBound;
	/** parameter of the base bound layout*/
	private LayoutParams frameBoundParams;
	/** username field*/
	private EditText username;
	/** password field*/
	private EditText password;
	/** sign up button*/
	private CustomButton signUpButton;
	/** login button */
	private CustomButton loginButton;
	/** forget password button, a layout with background image */
	private RelativeLayout forgetPassword;
	/** the back button in the title bar */
	private CustomButton backView;
	
	/** handler passed to the login request */
	private Handler handler;

    /**
     * Activity that supplies the window metrics used for sizing and whose content view is replaced
     * when the user moves to sign-up or forget-password.
     */
    private KNPlatformLoginActivity context;

	/**
	 * Define the width of frame
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375; // 600 / 640 

	/**
	 * Only stores the collaborators; no view exists until createView is called.
	 */
	public LoginView(KNPlatformLoginActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Layout of buttons.
	 * 
	 */
	private void addButtons() {
		//handle button width, height, margin
		int buttonWidth = (int) (257 * width_ / 600f);
		// Child sizes are fractions of the panel, laid out on a 600-unit grid: at width 600 each
		// button is 257 wide and 80 high.
		int buttonHeight = (int) (2 * height_ / 15f);
		
		// At a panel size of 600 the forget-password control is 200 wide and 98 high.
		int forgetButtonWidth = (int) (width_ / 3f);
		int forgetButtonHeight = (int) (49 * height_ / 300f);
		
		LayoutParams loginButtonParams = new LayoutParams(buttonWidth, buttonHeight);
		LayoutParams signUpButtonParams = new LayoutParams(buttonWidth, buttonHeight);
		LayoutParams forgetPasswordParams = new LayoutParams(forgetButtonWidth, forgetButtonHeight);
		
		// Login sits at x 35 and ends at 292; sign-up starts at 307, leaving a 15-unit gap, and
		// ends at 564. Both share the top 290, just below the password field.
		loginButtonParams.leftMargin = (int) (7 * width_ / 120f);
		loginButtonParams.topMargin = (int) (29 * height_ / 60f);
		
		signUpButtonParams.leftMargin = (int) (width_ * 307 / 600f);
		signUpButtonParams.topMargin = (int) (29 * height_ / 60f);
		
		forgetPasswordParams.leftMargin = 0;
		// Puts the forget-password control flush with the panel's bottom-left corner: 600 - 98 =
		// 502.
		forgetPasswordParams.topMargin = (int) (height_ - forgetButtonHeight);
		
		//setup button
		loginButton = new CustomButton(context);
		loginButton.setText(KNPlatformResource.getInstance().getString(context, "k9_login_button"));
		// Text size is in raw pixels, so the base size is multiplied by scale_h to track the
		// screen height.
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		loginButton.getPaint().setFakeBoldText(true);
		
		signUpButton = new CustomButton(context);
		signUpButton.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_button"));
		signUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		signUpButton.getPaint().setFakeBoldText(true);
		
		forgetPassword = new RelativeLayout(context);
		// The background is looked up by resource name at runtime, so the drawable must exist
		// under that name.
		forgetPassword.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_forget_button"));
		forgetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new forget-password view replaces the whole content, so this panel is
				// detached, not hidden.
				ForgetPasswordView view = new ForgetPasswordView(context, handler);
				view.createView();
				context.setContentView(view.getFrameBound(), view.getParams());
			}
		});
		
		//round corner button
		UIUtils.setRoundCornerBackgroundDrawable(loginButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		// The sign-up button matches the login button except for its background colour.
		UIUtils.setRoundCornerBackgroundDrawable(signUpButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

		
		// add the buttons to the frame
		frameBound.addView(loginButton, loginButtonParams);
		frameBound.addView(signUpButton, signUpButtonParams);
		frameBound.addView(forgetPassword, forgetPasswordParams);
	}
	
	/**
	 * Layout of text field.
	 * 
	 */
	private void addLoginBox() {
		//handle the layout
		int editWidth = (int) (53* width_ / 60f);
		// At width 600 both fields are 530 wide and 80 high, starting at x 35, which leaves a
		// 35-unit right margin.
		int editHeight = (int) (2 * height_ / 15f);
		int paddingLeft = (int) (width_ / 30f);
		//username edit text
		LayoutParams usernameParams = new LayoutParams(editWidth, editHeight);
		usernameParams.leftMargin = (int) (7 * width_ / 120f);
		// The username field spans y 100 to 180 and the password field starts at 195, so they sit
		// 15 units apart.
		usernameParams.topMargin = (int) (height_ / 6f);
		username = new EditText(context);
		username.setGravity(Gravity.CENTER_VERTICAL);
		username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		username.setSingleLine();
		username.setTextColor(UIUtils.BG_WHITE);
		username.setPadding(paddingLeft, 0, 0, 0);
		username.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_username_hint_text"));
		username.setHintTextColor(UIUtils.HINT_COLOR);
		// Field text size follows the panel width instead of scale_h, so the fields keep the same
		// proportion in either orientation.
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.EDIT_TEXT_SIZE_RATE * width_));
		
		//password edit text
		LayoutParams pasParams = new LayoutParams(editWidth, editHeight);
		pasParams.leftMargin = (int) (7 * width_ / 120f);
		pasParams.topMargin = (int) (39 * height_ / 120f);
		password = new EditText(context);
		password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		password.setGravity(Gravity.CENTER_VERTICAL);
		password.setSingleLine();
		password.setTextColor(UIUtils.BG_WHITE);
		password.setPadding(paddingLeft, 0, 0, 0);
		password.setHintTextColor(UIUtils.HINT_COLOR);
		password.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_password_hint_text"));
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.EDIT_TEXT_SIZE_RATE * width_));
		// The password input type plus the transformation method mask the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setTransformationMethod(new PasswordTransformationMethod());
		
		//paint them in the frame
		frameBound.addView(username, usernameParams);
		frameBound.addView(password, pasParams);
	}
	
	/**
	 * Title bar layout.
	 * 
	 */
	private void addTitleBar() {
		//handle layout
		LayoutParams backViewParams = new LayoutParams((int) (103 * width_
								/ 600f),
						(int) (31 * height_ / 300f));
		

		backView = new CustomButton(context);
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_back"));
		backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		// Landscape gets the smaller base text size; either size is then scaled by scale_h.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape ? UIUtils.SMALL_TEXT_SIZE : UIUtils.MEDIUM_TEXT_SIZE) * scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backView.setPadding((int)(30 * scale_w), 0, 0, 0);
		
		//paint them in the frame
		frameBound.addView(backView, backViewParams);
	}
	
	private void calculateSize() {
		// The size is fixed once per instance, so a second createView reuses the first width,
		// height and scales even after rotation.
		if(width_ == 0) {
			width_ = this.getDefaultWidth();
			// the dialog is square
			height_ = width_ ;
		}
	}
	
	public void createView () {
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new LayoutParams(width_, height_);
		
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, true, true, true, 10f,
				KNInitConfiguration.bgColor, KNInitConfiguration.bgColor,
				UIUtils.STROKE_WIDTH));

		// Fullscreen windows have no status bar, so its height stays 0.
		boolean isFullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		int statusBarHeight = 0;
		if (!isFullScreen) {
			// the status bar is shown, so take its height into account
			Rect rectangle = new Rect();
			Window window = context.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the visible display frame equals the height taken by the status bar.
			statusBarHeight = rectangle.top;
		}
		
		frameBoundParams.leftMargin = (int) (width_ / 20f);
		// Centres the panel vertically in the space under the status bar; for example, with a
		// decor height of 1920, a status bar of 63 and a panel of 1012, the margin is (1920 - 63 -
		// 1012) / 2 = 422.
		frameBoundParams.topMargin = (context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;
		
		// These must run after calculateSize, which sets the sizes and scales they read, and
		// before the listeners below, which need the buttons they create.
		addTitleBar();
		addLoginBox();
		addButtons();
		
		
		backView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// validate the input and log in
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usernameString = username.getText().toString();
				String passwordString = password.getText().toString();
				// An empty username and one that is neither exactly 8 characters nor an email show
				// the same invalid-username message.
				if (!TextUtils.isEmpty(usernameString)) {
					if (usernameString.length() == 8
							|| TextChecker.isEmail(usernameString)) {
						// The password must pass TextChecker and be non-empty before the request
						// is sent; otherwise the user sees the invalid-password message.
						if (TextChecker.isPasswordValid(passwordString)
								&& !TextUtils.isEmpty(passwordString)) {
							LoginController.getInstance().loginByAccount(
									LoginView.this.context,
									LoginView.this.handler, usernameString,
									passwordString, false);
						} else {
							Toast.makeText(
									LoginView.this.context,
									KNPlatformResource
									.getInstance()
									.getString(
											LoginView.this.context,
											"k9_login_password_invalid_text"),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								LoginView.this.context,
								KNPlatformResource
								.getInstance()
								.getString(
										LoginView.this.context,
										"k9_login_username_invalid_text"),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							LoginView.this.context,
							KNPlatformResource
							.getInstance()
							.getString(
									LoginView.this.context,
									"k9_login_username_invalid_text"),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		signUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpView view = new SignUpView(context, handler);
				view.createView();
				context.setContentView(view.getFrameBound(), view.getParams());
			}
		});
		
	}
	
	/**
	 * Also records orientation and scale factors as a side effect, which is why calculateSize must
	 * run before any add method.
	 */
	public int getDefaultWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The shorter screen side bounds the square panel; for example, on a 1080 x 1920 portrait
		// screen it is 1080.
		screenWidth = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
		// Scale factors compare the screen with a 640 x 1136 reference in the matching
		// orientation. For 1080 x 1920 portrait, scale_w = 1080 / 640 = 1.6875 and scale_h = 1920
		// / 1136 ≈ 1.69.
		if (metrics.heightPixels < metrics.widthPixels) {
			// fit to 640 x 1136 px
			scale_w = metrics.widthPixels / 1136f;
			scale_h = metrics.heightPixels / 640f;
			isLandscape = true;
		} else {
			// fit to 640 x 1136 px
			scale_w = metrics.widthPixels / 640f;
			scale_h = metrics.heightPixels / 1136f;
			isLandscape = false;
		}
		// Truncates 1080 × 0.9375 = 1012.5 to 1012.
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public LayoutParams getParams() {
		return frameBoundParams;
	}

}
