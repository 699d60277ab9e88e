/*
 * Builds a square, screen-scaled password-recovery panel whose middle area is a ViewFlipper with
 * up to three pages: account entry, verification code plus new password, and a done page.
 * createView must run first, because every build method reads width_, height_, the scale factors
 * and the shared next and backView buttons it creates. The single next button and backView are
 * rebound by each build method, so what they do depends on the page last built. Page moves happen
 * only through innerHandler messages 1 to 3; innerHandler is also passed to
 * ForgetPasswordController calls, while the outer handler only receives NEED_LOGIN from the done
 * page.
 */
package com.ixnovio.platform.login.forget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

public class ForgetPasswordView {
	/**
	 * Message codes; innerHandler acts only on 1, 2 and 3 and ignores the rest. NEED_LOGIN goes to
	 * the login screen's handler, which shows the login view for it.
	 */
	public static final int NEED_LOGIN = KNPlatformLoginActivity.SHOW_LOGIN;
	public static final int POP_PASSWORD_VERIFY_FROM_FORGET = 1;
	public static final int BACK_FORGET_FROM_PASSWORD_VERIFY = 2;
	public static final int POP_FORGET_DONE_FROM_PASSWORD_VERIFY = 3;
	public static final int SHOW_PROGRESS_DIALOG = 4;
	public static final int HIDE_PROGRESS_DIALOG = 5;

	/**
	 * handler is the caller's handler and is used only for NEED_LOGIN. innerHandler is created in
	 * the constructor with no Looper argument, so it binds to the constructing thread's Looper,
	 * and that thread must have one.
	 */
	private Handler handler, innerHandler;
	private Activity context;

	/**
	 * Holds hint alone, or hint plus signUpError while the account error is shown. addErrorText
	 * and removeErrorText use its child count (1 or more than 1) as the only record of whether the
	 * error is visible.
	 */
	private RelativeLayout container;
	private RelativeLayout hint;
	/**
	 * Root layout handed out by getFrameBound; it is the direct parent of backView, next and the
	 * flipper.
	 */
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Replaced by a new button in buildDoneView, so any listener bound to the old instance is
	 * dropped with it.
	 */
	private CustomButton next;
	private CustomButton backView;
	
	private TextView signUpError;
	private EditText username;
	private EditText verifyCode;
	private EditText password;

	private ViewFlipper mViewFlipper;
	private RelativeLayout forgetView;
	private RelativeLayout verifyView;
	private RelativeLayout doneView;

	private CountDownTextView cdt;
	private TextView error;
	private TextView doneTips;

	private boolean isLandscape;
	/**
	 * Side lengths of the square frame in pixels, 0 until calculateSize runs; nearly every size
	 * and margin below is a fraction of these two.
	 */
	private int width_ = 0, height_ = 0;
	/**
	 * Fraction of the screen's shorter side used for the frame. For a 1080x1920 screen, 1080 *
	 * 0.9375 = 1012.5, truncated to 1012.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	private int screenWidth;
	/**
	 * Set by getDefaultWidth as a side effect and used for text sizes, padding and button
	 * backgrounds.
	 */
	private float scale_w, scale_h;

	public ForgetPasswordView(Context context, Handler handler) {
		this.context = (Activity) context;
		this.handler = handler;
		// Subclass that loads fresh slide animations before each page move: left-slide animations
		// for showNext (forward) and right-slide animations for showPrevious (back).
		mViewFlipper = new ViewFlipper(context) {

			@Override
			public void showNext() {
				mViewFlipper
						.setOutAnimation(AnimationUtils
								.loadAnimation(
										context,
										KNPlatformResource
												.getInstance()
												.getAnimationResourceId(
														context,
														"k9_slideout_left")));
				mViewFlipper
						.setInAnimation(AnimationUtils.loadAnimation(
								context,
								KNPlatformResource.getInstance()
										.getAnimationResourceId(context,
												"k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mViewFlipper
						.setOutAnimation(AnimationUtils.loadAnimation(
								context,
								KNPlatformResource
										.getInstance()
										.getAnimationResourceId(context,
												"k9_slideout_right")));
				mViewFlipper
						.setInAnimation(AnimationUtils.loadAnimation(
								context,
								KNPlatformResource.getInstance()
										.getAnimationResourceId(context,
												"k9_slidein_right")));
				super.showPrevious();
			}

		};

		innerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The verify page is added to the flipper only on its first use. After going back
				// it stays as a child, so a later showNext lands on it again.
				case POP_PASSWORD_VERIFY_FROM_FORGET:
					buildVerifyView();
					if (verifyView.getParent() == null) {
						mViewFlipper.addView(verifyView);
					}
					mViewFlipper.showNext();
					break;
				case BACK_FORGET_FROM_PASSWORD_VERIFY:
					// forgetView already exists by now, so this call only rebinds backView and
					// next for the account page before sliding back.
					buildForgetView();
					mViewFlipper.showPrevious();
					break;
				case POP_FORGET_DONE_FROM_PASSWORD_VERIFY:
					buildDoneView();
					// Like the verify page, the done page is added once and then reused.
					if (doneView.getParent() == null) {
						mViewFlipper.addView(doneView);
					}
					mViewFlipper.showNext();
					break;
				}
			}

		};
	}

	/**
	 * Shows the account error. With only hint in container, it slides hint out, then rebuilds
	 * container with the error line at the top and hint pushed down, and slides the error in. If
	 * the error is already showing, only its text is reset. With width_ 1012, hintWidth is
	 * (int)(1012*14/15f) = 944.
	 */
	private void addErrorText() {
		if (container.getChildCount() == 1) {
			Animation animation = AnimationUtils
					.loadAnimation(
							context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_top_down"));
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs only after the slide-out ends, so hint is removed and re-added with its
					// new top margin of 3/20 of height_.
					container.removeAllViews();
					int hintWidth = (int) (width_ * 14 / 15f);
					int hintHeight = (int) (height_ / 5f);
					int inputWidth = (int) (width_ * 14 / 15f);
					int inputHeight = (int) (height_ * 2 / 15f);
					int errorTextSize = (int) (height_ / 25f);
					int errorTextColor = 0xffff0000;
					LayoutParams hintContainerParams = new LayoutParams(
							hintWidth, hintHeight);
					hintContainerParams.topMargin = (int) (height_ * 3 / 20f);
					hintContainerParams.leftMargin = 0;
					container.addView(hint, hintContainerParams);

					LayoutParams containerParams1 = new LayoutParams(
							inputWidth, inputHeight);
					containerParams1.topMargin = 0;
					containerParams1.leftMargin = 0;

					// Created on first use and then reused. Later calls only re-add it and reset
					// its text.
					if (signUpError == null) {
						signUpError = new TextView(context);
						signUpError.setLines(2);
						signUpError.setTextColor(errorTextColor);
						signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								errorTextSize);
						signUpError.setPadding((int) (width_ / 30f), 0, 0, 0);
						signUpError.setGravity(Gravity.CENTER_VERTICAL);
					}
					container.addView(signUpError, containerParams1);

					signUpError
							.setText(KNPlatformResource.getInstance()
									.getString(
											context,
											"k9_forget_password_invalid_text"));
					Animation animation2 = AnimationUtils
							.loadAnimation(
									context,
									KNPlatformResource.getInstance()
											.getAnimationResourceId(context,
													"k9_slide_left_up"));
					signUpError.startAnimation(animation2);
				}
			});
			hint.startAnimation(animation);
		} else {
			signUpError.setText(KNPlatformResource.getInstance().getString(
					context, "k9_forget_password_invalid_text"));
		}
	}

	/**
	 * Puts the account page into the flipper and places the flipper below the title area. With
	 * width_ = height_ = 1012: width (int)(53636/60f) = 893, height 539, left margin 59, top
	 * margin 168.
	 */
	private void addFlipper() {
		buildForgetView();
		mViewFlipper.addView(forgetView);
		// Integer multiplication happens first, then float division, so width_*53 must stay within
		// int range. That holds for any screen-sized value.
		int width = (int) (width_ * 53 / 60f);
		int height = (int) (height_ * 8 / 15f);
		int x = (int) (width_ * 7 / 120f);
		int y = (int) (height_ / 6f);
		LayoutParams viewParams = new LayoutParams(width, height);
		viewParams.leftMargin = x;
		viewParams.topMargin = y;
		frameBound.addView(mViewFlipper, viewParams);
	}

	/**
	 * Places the next button near the bottom of the frame. With height_ 1012: height 134, bottom
	 * gap (int)(1012*7/120f) = 59, so y = 1012 - 134 - 59 = 819. The button has no click listener
	 * until buildForgetView binds one.
	 */
	private void addNextButton() {
		int width = (int) (width_ * 53 / 60f);
		int height = (int) (height_ * 2 / 15f);
		int x = (int) (width_ * 7 / 120f);
		int y = height_ - height - (int) (height_ * 7 / 120f);

		LayoutParams params = new LayoutParams(width, height);
		params.topMargin = y;
		params.leftMargin = x;

		next = new CustomButton(context);
		next.setText(KNPlatformResource.getInstance().getString(context,
				"k9_next_button"));
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
				* scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next, isLandscape, scale_w,
				scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

		frameBound.addView(next, params);
	}

	/**
	 * Back button at the frame's top-left corner, with no margins. Its click behaviour is set
	 * later by each build method.
	 */
	private void addTitleBar() {
		int backWidth = (int) (width_ * 103 / 600f);
		int backHeight = (int) (height_ * 31 / 300f);

		LayoutParams backParams = new LayoutParams(backWidth, backHeight);
		backView = new CustomButton(context);
		backView.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "k9_login_back"));
		backView.setText(KNPlatformResource.getInstance().getString(context,
				"k9_back_key_text"));
		backView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(isLandscape ? UIUtils.SMALL_TEXT_SIZE
						: UIUtils.MEDIUM_TEXT_SIZE)
						* scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Left padding scales with screen width, and text size uses the smaller size in landscape.
		backView.setPadding((int) (30f * scale_w), 0, 0, 0);
		frameBound.addView(backView, backParams);
	}

	/**
	 * Shows the done page. It hides backView so there is no return from here. It builds the tips
	 * view once, then swaps next for a new "done" button that reuses the old button's layout
	 * params.
	 */
	private void buildDoneView() {
		backView.setVisibility(View.INVISIBLE);
		if (doneView == null) {
			int width = (int) (width_ * 53 / 60f);
			int height = (int) (height_ * 8 / 15f);
			int doneTV = (int) (height_ / 20f);
			LayoutParams params = new LayoutParams(width, height);
			doneView = new RelativeLayout(context);
			doneView.setLayoutParams(params);

			doneTips = new TextView(context);
			doneTips.setText(KNPlatformResource.getInstance().getString(
					context, "k9_forget_password_done_tips"));
			doneTips.setBackgroundDrawable(null);
			doneTips.setGravity(Gravity.LEFT);
			doneTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, doneTV);
			doneTips.setTextColor(UIUtils.BG_WHITE);

			doneView.addView(doneTips, params);
		}
		// The layout params must be read before removeView, so the new button takes the same
		// position.
		LayoutParams nextParams = (LayoutParams) next.getLayoutParams();
		frameBound.removeView(next);
		next = new CustomButton(context);
		next.setText(KNPlatformResource.getInstance().getString(context,
				"k9_done_button"));
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
				* scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next, isLandscape, scale_w,
				scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to the outer handler, not innerHandler; per the constant's comment, the
				// login screen then shows its login view.
				handler.sendEmptyMessage(NEED_LOGIN);
			}
		});
		frameBound.addView(next, nextParams);
	}

	/**
	 * Builds the account page only once. Every call then clears backView's listener, because the
	 * first page has nowhere to go back to, and binds next to account validation.
	 */
	private void buildForgetView() {
		if (forgetView == null) {
			int parentWidth = (int) (width_ * 53 / 60f);
			int parentHeight = (int) (height_ * 8 / 15f);
			int textIcon_W = (int) (height_ / 15f);
			int textIcon_H = (int) (height_ / 15f);
			int textIcon_Margin = (int) (width_ / 30f);
			int containerWidth = (int) (width_ * 53 / 60f);
			int containerHeight = (int) (height_ * 23 / 60f);
			int inputHeight = (int) (height_ * 2 / 15f);

			int hintWidth = (int) (width_ * 53 / 60f);
			int hintHeight = (int) (height_ / 5f);
			int imageSize = (int) (width_ * 29 / 600f);
			int imageToLeft = (int) (width_ / 30f);
			int toLeft2 = (int) (width_ * 69 / 600f);
			int textSize2 = (int) (height_ / 25f);

			LayoutParams parentParams = new LayoutParams(parentWidth,
					parentHeight);
			forgetView = new RelativeLayout(context);
			forgetView.setLayoutParams(parentParams);

			LayoutParams texBoxParams = new LayoutParams(parentWidth,
					inputHeight);
			texBoxParams.topMargin = 0;
			texBoxParams.leftMargin = 0;

			username = new EditText(context);
			username.setTextColor(UIUtils.BG_WHITE);
			username.setHint(KNPlatformResource.getInstance().getString(
					context, "k9_forget_password_edit_text"));
			username.setHintTextColor(UIUtils.HINT_COLOR);
			Drawable dr = KNPlatformResource.getInstance().getDrawable(context,
					"k9_login_wrong_icon");
			// Icon bounds are set by hand because setCompoundDrawables, unlike the
			// intrinsic-bounds variant, draws with whatever bounds the drawable already has.
			dr.setBounds(0, 0, textIcon_W, textIcon_H);
			username.setCompoundDrawables(null, null, dr, null);
			username.setCompoundDrawablePadding(textIcon_Margin);
			username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
					true, true, true, true,
					10f, 0, UIUtils.BG_WHITE,
					UIUtils.STROKE_WIDTH));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding(textIcon_Margin, 0, textIcon_Margin, 0);
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (UIUtils.EDIT_TEXT_SIZE_RATE * width_));
			// The touch area for clearing is as wide as the field is tall: 134 px with height_
			// 1012. getX is local to the view while getRight is in parent coordinates. These agree
			// only because username sits at leftMargin 0.
			final int image_range = inputHeight;
			// A press on the trailing icon clears the input
			username.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (event.getX() >= username.getRight() - image_range) {
							username.setText("");
							result = true;
						}
					}
					return result;
				}
			});
			username.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Emptying the field hides any account error. An empty name is passed, so
					// removeErrorText sends no verification-code request.
					if (TextUtils.isEmpty(s)) {
						removeErrorText("");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			forgetView.addView(username, texBoxParams);

			LayoutParams containerParams2 = new LayoutParams(containerWidth,
					containerHeight);
			containerParams2.topMargin = (int) (height_ / 6f);
			containerParams2.leftMargin = 0;
			container = new RelativeLayout(context);

			LayoutParams hintContainerParams = new LayoutParams(hintWidth,
					hintHeight);
			hint = new RelativeLayout(context);
			LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
			imageParams.leftMargin = imageToLeft;
			imageParams.topMargin = 0;
			ImageView image = new ImageView(context);
			image.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context, "k9_login_tips_icon"));
			LayoutParams hintParams = new LayoutParams(hintWidth - imageSize,
					hintHeight);

			hintParams.leftMargin = toLeft2;
			hintParams.topMargin = 0;

			TextView hintText = new TextView(context);
			hintText.setText(KNPlatformResource.getInstance().getString(
					context, "k9_forget_password_hint_text"));
			hintText.setLines(3);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
			hintText.setTextColor(UIUtils.TEXT_COLOR);
			hintText.setGravity(Gravity.TOP);

			hint.addView(image, imageParams);
			hint.addView(hintText, hintParams);
			container.addView(hint, hintContainerParams);
			forgetView.addView(container, containerParams2);
		}
		backView.setOnClickListener(null);

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts. The worker only
				// validates, and posts every UI change back through runOnUiThread.
				final String name = username.getText().toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// US accounts accept e-mail only; other regions also accept mobile numbers
						if (KNPlatform.getInstance().getConfiguration()
								.getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
							if (TextChecker.isEmail(name)) {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							} else {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										addErrorText();
									}
								});
							}
						} else {
							// Outside the US, a mobile number is tried first and an e-mail second;
							// either one leads to removeErrorText(name) and so to a code request.
							if (TextChecker.isMobileNumber(name)) {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							} else {
								if (TextChecker.isEmail(name)) {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											removeErrorText(name);
										}
									});
								} else {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											addErrorText();
										}
									});
								}
							}
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Builds the verify page once. On first build it disables resend and starts the countdown.
	 * Each call rebinds backView to clear both fields and return to the account page, and rebinds
	 * next to validate and submit the reset.
	 */
	private void buildVerifyView() {
		if (verifyView == null) {
			int parentWidth = (int) (width_ * 53 / 60f);
			int parentHeight = (int) (height_ * 8 / 15f);
			int textIcon_W = (int) (width_ * 257 / 600f);
			int textIcon_H = (int) (height_ * 2 / 15f);
			int buttonWidth = (int) (width_ * 257 / 600f);
			int buttonHeight = (int) (height_ * 2 / 15f);
			// The resend area is split: the first two thirds hold the label and the last third
			// holds the countdown. With width_ 1012, buttonWidth 433 gives 288 and 144.
			int cdtWidth = (int) (buttonWidth * 2 / 3f);
			int textWidth = (int) (buttonWidth / 3f);
			int textIcon_H2 = (int) (height_ * 2 / 15f);
			int errorHeight = (int) (height_ * 7 / 30f);
			int textIcon_Margin = (int) (parentWidth / 30f);
			int textSize = (int) (height_ * 5 / 81f);
			int errorSize = (int) (height_ * 15 / 320f);

			LayoutParams parentParams2 = new LayoutParams(parentWidth,
					parentHeight);
			verifyView = new RelativeLayout(context);
			verifyView.setLayoutParams(parentParams2);

			LayoutParams texBoxParams2 = new LayoutParams(textIcon_W,
					textIcon_H);
			texBoxParams2.topMargin = 0;
			texBoxParams2.leftMargin = 0;
			verifyCode = new EditText(context);
			verifyCode.setTextColor(UIUtils.BG_WHITE);

			verifyCode.setHint(KNPlatformResource.getInstance().getString(
					context, "k9_forget_passwrod_code_edit_hint"));
			verifyCode.setHintTextColor(UIUtils.HINT_COLOR);
			verifyCode.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
					true, true, true, true,
					10f,
					KNInitConfiguration.bgColor, UIUtils.BG_WHITE,
					UIUtils.STROKE_WIDTH));
			verifyCode.setGravity(Gravity.CENTER_VERTICAL);
			verifyCode.setSingleLine();
			verifyCode.setPadding(textIcon_Margin / 2, 0, 0, 0);

			LayoutParams buttonParams2 = new LayoutParams(buttonWidth,
					buttonHeight);
			buttonParams2.topMargin = 0;
			// 271/600 of width_ starts the resend area just past the code field, which is 257/600
			// wide, leaving a 14/600 gap.
			buttonParams2.leftMargin = (int) (width_ * 271 / 600f);
			final RelativeLayout resendTimerView = new RelativeLayout(context);

			LayoutParams textViewParams = new LayoutParams(cdtWidth,
					buttonHeight);
			TextView textView = new TextView(context);
			textView.setBackgroundColor(UIUtils.BG_GREEN);
			String text = KNPlatformResource.getInstance().getString(context,
					"k9_forget_password_resend_text");
			Spannable span = new SpannableString(text);
			span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(span);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(0xffffffff);
			textView.setGravity(Gravity.CENTER);
			// Resend disables the area, restarts the countdown and requests a new code with a null
			// name.
			resendTimerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
					ForgetPasswordController.getInstance().generateVerifyCode(
							context, innerHandler, null);
				}
			});
			LayoutParams cdtParams = new LayoutParams(textWidth, buttonHeight);
			cdtParams.leftMargin = cdtWidth;
			cdtParams.topMargin = 0;
			// The completion callback below is the only place that re-enables resendTimerView;
			// every click and the first build disable it.
			cdt = new CountDownTextView(context, 60L, 1000L, textSize,
					new CountDownTextView.OnCountDownComplete() {

						@Override
						public void onComplete() {
							resendTimerView.setEnabled(true);
						}
					});

			resendTimerView.addView(textView, textViewParams);
			resendTimerView.addView(cdt, cdtParams);
			verifyView.addView(verifyCode, texBoxParams2);
			verifyView.addView(resendTimerView, buttonParams2);

			LayoutParams texBoxParams1 = new LayoutParams(parentWidth,
					textIcon_H2);
			texBoxParams1.topMargin = (int) (height_ * 19 / 120f);
			texBoxParams1.leftMargin = 0;
			password = new EditText(context);
			password.setTextColor(UIUtils.BG_WHITE);
			password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
					true, true, true, true,
					10f,
					KNInitConfiguration.bgColor, UIUtils.BG_WHITE,
					UIUtils.STROKE_WIDTH));

			password.setGravity(Gravity.CENTER_VERTICAL);
			password.setSingleLine();
			password.setPadding(textIcon_Margin, 0, 0, 0);
			password.setHint(KNPlatformResource.getInstance().getString(context,
					"k9_forget_passwrod_password_edit_hint"));
			password.setHintTextColor(UIUtils.HINT_COLOR);
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_NORMAL
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());
			verifyView.addView(password, texBoxParams1);

			LayoutParams errorParams1 = new LayoutParams(parentWidth,
					errorHeight);
			errorParams1.topMargin = (int) (height_ * 3 / 10f);
			errorParams1.leftMargin = 0;
			error = new TextView(context);
			error.setMinLines(1);
			error.setTextColor(0xffff0000);
			error.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorSize);
			error.setPadding(textIcon_Margin, textIcon_Margin,
					textIcon_Margin, 0);
			verifyView.addView(error, errorParams1);

			// Runs only on the first build. Later returns to this page leave the countdown and the
			// resend state as they were.
			resendTimerView.setEnabled(false);
			cdt.countDown();
		}

		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyCode.setText("");
				password.setText("");
				// The fields are cleared before leaving, so a return to this page starts empty
				// even though the view itself is reused.
				innerHandler.sendEmptyMessage(BACK_FORGET_FROM_PASSWORD_VERIFY);
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempStr = verifyCode.getText().toString();
				String tempStr2 = password.getText().toString();

				// The code is checked before the password. When both are invalid, only the code
				// error is shown. Only when both pass is resetPassword called, with innerHandler
				// as its handler.
				if (TextChecker.isVerifyCodeValid(tempStr)) {
					if (TextChecker.isPasswordValid(tempStr2)) {
						ForgetPasswordController.getInstance().resetPassword(
								context, innerHandler, tempStr, tempStr2);
					} else {
						error.setText(KNPlatformResource
								.getInstance()
								.getString(context,
										"k9_forget_password_password_invalid_text"));
					}
				} else {
					error.setText(KNPlatformResource
							.getInstance()
							.getString(context,
									"k9_forget_password_verify_code_invalid_text"));
				}
			}
		});
	}

	/**
	 * Computes the size only on the first call and makes the frame square. getDefaultWidth also
	 * sets isLandscape and the scale factors, so these are set only here, once.
	 */
	private void calculateSize() {
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}
	}

	/**
	 * Reverses addErrorText. If the error is showing, it slides the error out, rebuilds container
	 * with hint at top margin 0, slides hint up, and only when that animation ends requests a code
	 * for a non-empty name. With no error showing, it requests right away.
	 */
	private void removeErrorText(final String name) {
		if (container.getChildCount() > 1) {
			Animation animation = AnimationUtils
					.loadAnimation(
							context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_right_down"));
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// hint is re-added with top margin 0, undoing the 3/20 offset that
					// addErrorText gave it.
					container.removeAllViews();
					LayoutParams hintContainerParams1 = new LayoutParams(
							(int) (width_ * 14 / 15f), (int) (height_ / 5f));
					hintContainerParams1.topMargin = 0;
					hintContainerParams1.leftMargin = 0;
					container.addView(hint, hintContainerParams1);

					Animation slideUpAnimation = AnimationUtils
							.loadAnimation(
									context,
									KNPlatformResource.getInstance()
											.getAnimationResourceId(context,
													"k9_slide_bottom_up"));
					slideUpAnimation
							.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// An empty name, as sent by the text watcher when the field is
									// cleared, only hides the error and never requests a code.
									if (!TextUtils.isEmpty(name)) {
										ForgetPasswordController.getInstance()
												.generateVerifyCode(context,
														innerHandler, name);
									}
								}
							});
					hint.startAnimation(slideUpAnimation);
				}
			});
			signUpError.startAnimation(animation);
		} else {
			if (!TextUtils.isEmpty(name)) {
				ForgetPasswordController.getInstance().generateVerifyCode(
						context, innerHandler, name);
			}
		}
	}

	/**
	 * Entry point: sizes the frame, sets its background and works out its margins, then adds the
	 * children. The caller is expected to add getFrameBound to a parent using getParams.
	 */
	public void createView() {
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new LayoutParams(width_, height_);
		frameBound
				.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
						true, true, true, 10f,
						KNInitConfiguration.bgColor, KNInitConfiguration.bgColor,
						UIUtils.STROKE_WIDTH));

		boolean isInFullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect rect = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Outside full screen, the top of the visible frame is treated as the status bar height
		// and taken off the height used for centring.
		int statusBarHeight = isInFullScreen ? 0 : rect.top;
		int x = (int) (width_ / 20f);
		int visibleDisplayHeight = context.getWindow().getDecorView()
				.getMeasuredHeight();
		// Centres the frame vertically. For example, with a measured decor height of 1920, a
		// status bar of 72 and height_ 1012: (1920 - 72 - 1012) / 2 = 418. The left margin is
		// 1012/20 = 50.
		int y = (visibleDisplayHeight - statusBarHeight - height_) / 2;

		frameBoundParams.leftMargin = x;
		frameBoundParams.topMargin = y;

		// Order matters: addFlipper calls buildForgetView, which binds listeners on backView and
		// next, so both must exist first.
		addTitleBar();
		addNextButton();
		addFlipper();
	}

	/**
	 * Returns 0.9375 of the shorter screen side and, as side effects, records landscape or
	 * portrait and the per-axis scale factors. For 1920x1080, scale_w = 1920/1136 ≈ 1.69 and
	 * scale_h = 1080/640 = 1.6875.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels
				: dm.widthPixels;
		// Scale factors relative to a 1136x640 reference screen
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
	 * Null until createView runs.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Lets outside code post the page-change codes 1 to 3 that move the flipper.
	 */
	public Handler getInnerHandler() {
		return innerHandler;
	}

	/**
	 * Layout params with the centring margins computed in createView; null before it runs.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
}
