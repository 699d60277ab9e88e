/*
 * Builds a sign-up panel in code, using pixel sizes derived from one square frame size: a back
 * button and a next button around a ViewFlipper. The flipper's first page takes an account name,
 * and its second page is either a phone-verification page or an email-password page. createView
 * must run first, because it fixes the frame size and creates the two shared buttons before the
 * flipper's pages are built. Each page builder rebinds the shared buttons' click listeners, so the
 * buttons always act on the last page built. innerHandler switches pages, while the outer handler
 * and innerHandler are passed on to SignUpController. Account checks run on a worker thread and
 * post their UI changes back through runOnUiThread.
 */
package com.ixnovio.platform.login.signup;

import static com.ixnovio.platform.helper.ui.UIUtils.BG_GREEN;
import static com.ixnovio.platform.helper.ui.UIUtils.BG_WHITE;
import static com.ixnovio.platform.helper.ui.UIUtils.BUTTON_RADIUS_LARGE;
import static com.ixnovio.platform.helper.ui.UIUtils.BUTTON_RADIUS_SMALL;
import static com.ixnovio.platform.helper.ui.UIUtils.BUTTON_STROKE_LARGE;
import static com.ixnovio.platform.helper.ui.UIUtils.BUTTON_STROKE_SMALL;
import static com.ixnovio.platform.helper.ui.UIUtils.EDIT_TEXT_SIZE_RATE;
import static com.ixnovio.platform.helper.ui.UIUtils.HINT_COLOR;
import static com.ixnovio.platform.helper.ui.UIUtils.LARGE_TEXT_SIZE;
import static com.ixnovio.platform.helper.ui.UIUtils.LINE_COLOR;
import static com.ixnovio.platform.helper.ui.UIUtils.MEDIUM_TEXT_SIZE;
import static com.ixnovio.platform.helper.ui.UIUtils.SEND_BG_COLOR;
import static com.ixnovio.platform.helper.ui.UIUtils.SMALL_TEXT_SIZE;
import static com.ixnovio.platform.helper.ui.UIUtils.STROKE_WIDTH;
import static com.ixnovio.platform.helper.ui.UIUtils.TEXT_BLUE_COLOR;
import static com.ixnovio.platform.helper.ui.UIUtils.TEXT_COLOR;
import static com.ixnovio.platform.helper.ui.UIUtils.getRoundCornerBackground;
import static com.ixnovio.platform.helper.ui.UIUtils.setRoundCornerBackgroundDrawable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CountDownTextView.OnCountDownComplete;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Keeps references to views that the build methods create lazily on first call and reuse on every
 * later call.
 */
@SuppressLint("HandlerLeak")
public class SignUpView {

    // content view range
    private RelativeLayout frameBound;
    /**
     * Layout params for frameBound, filled in by createView with the frame size and centering
     * margins and exposed through getParams.
     */
    private RelativeLayout.LayoutParams params;

    // sign up view flipper
    public static final int BACK_SIGN_UP_VIEW_FROM_VERIFY = 2;
    /**
     * Message codes read by innerHandler: 1 and 2 move to and back from the phone page, and arg1
     * of code 1 carries the countdown length handed to buildVerifyView.
     */
    public static final int POP_PHONE_VERIFY_VIEW = 1;

    /**
     * Code 3 carries the email address as a String in msg.obj; code 4 returns from the email page.
     */
    public static final int POP_EMAIL_PASSWORD_VIEW = 3;
    public static final int BACK_SIGN_UP_VIEW_FROM_EMAIL = 4;

    /**
     * The first child at index 0 is the sign-up page; at most one of the verify or email pages
     * sits at index 1.
     */
    private ViewFlipper mViewFlipper;
    /**
     * innerHandler drives the page switches inside this view, while handler comes from the caller
     * and is passed to SignUpController for the final sign-up calls.
     */
    private Handler innerHandler;
    private Handler handler;
    /**
     * Held as an Activity because the code needs runOnUiThread, getWindow and getWindowManager.
     */
    private Activity context;

    private RelativeLayout signUpView;
    private RelativeLayout verifyView;
    private RelativeLayout emailView;
    /**
     * backView and next are shared by all pages; buildSignUpView, buildVerifyView and
     * buildEmailView each replace their click listeners.
     */
    private CustomButton backView;
    private CustomButton next;

    // signup view
    private EditText username;
    private TextView signUpError;
    /**
     * Holds the hint alone (1 child) or the hint plus signUpError (2 children); addErrorText and
     * removeErrorText use this child count to tell whether the error line is showing.
     */
    private RelativeLayout container;
    private RelativeLayout hint;
    // verify view
    private CountDownTextView cdt;
    private EditText phoneVerifyCode;
    private EditText phonePassword;
    private TextView phoneError;

    // email view
    private TextView emailText;
    private EditText emailPassword;
    private TextView emailError;
    /**
     * Set by getDefaultWidth to the screen height divided by 640 in landscape or by 1136 in
     * portrait, and used to scale button text sizes.
     */
    private float scale_h_f;
    private boolean isLandscape;

    /**
     * Frame size in pixels; it stays 0 until calculateSize sets both fields to the same value, so
     * the frame is square, and nearly every child size is a fraction of these two.
     */
    private int width_ = 0;
    private int height_ = 0;

    /**
     * Reference design size chosen in createView; scale_w and scale_h are the frame size divided
     * by it.
     */
    private double picweight;
    private double picheight;

    private double scale_w;
    private double scale_h;

    public static final int HIDE_PROGRESS_DIALOG = 6;
    public static final int SHOW_PROGRESS_DIALOG = 5;

    /**
     * The shorter side of the display in pixels, as computed by getDefaultWidth.
     */
    private int screenWidth;

    // width and height are set at this ratio of the shorter screen side
    private double MAX_FRAME_WIDTH_RATE = 15.0 / 16.0;

    /**
     * Creates only the flipper and the inner handler; no views exist until createView is called.
     * Passing a Context that is not an Activity makes the cast throw ClassCastException.
     */
    public SignUpView(Context context, Handler handler) {
        this.context = (Activity) context;
        this.handler = handler;
        // The overrides reload the slide animations on every call: moving forward slides pages out
        // to the left, and moving back slides them out to the right.
        mViewFlipper = new ViewFlipper(context) {
            @Override
            public void showNext() {
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_left")));
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_left")));
                super.showNext();
            }

            @Override
            public void showPrevious() {
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_right")));
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_right")));
                super.showPrevious();
            }
        };

        // A Handler built without a Looper argument binds to the looper of the constructing
        // thread, so this constructor has to run on a thread that has one, normally the UI thread.
        innerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case POP_PHONE_VERIFY_VIEW:
                        int timeout = msg.arg1;
                        buildVerifyView(timeout);
                        // Removing the email page first keeps the flipper at two children, so
                        // showNext moves from index 0 to the verify page just added.
                        if (emailView != null && emailView.getParent() != null) {
                            mViewFlipper.removeView(emailView);
                        }
                        // The parent check avoids adding the same view twice, which Android
                        // rejects with IllegalStateException.
                        if (verifyView.getParent() == null) {
                            mViewFlipper.addView(verifyView);
                        }
                        mViewFlipper.showNext();
                        break;

                    case BACK_SIGN_UP_VIEW_FROM_VERIFY:
                        // The sign-up page already exists at this point, so buildSignUpView only
                        // rebinds the back and next listeners to it before the flipper steps back
                        // to index 0.
                        buildSignUpView();
                        mViewFlipper.showPrevious();
                        break;

                    case POP_EMAIL_PASSWORD_VIEW:
                        String email = (String) msg.obj;
                        buildEmailView(email);
                        // Mirror of the phone case: the verify page is removed so the email page
                        // becomes index 1 and showNext lands on it.
                        if (verifyView != null && verifyView.getParent() != null) {
                            mViewFlipper.removeView(verifyView);
                        }
                        if (emailView.getParent() == null) {
                            mViewFlipper.addView(emailView);
                        }
                        mViewFlipper.showNext();
                        break;

                    case BACK_SIGN_UP_VIEW_FROM_EMAIL:
                        buildSignUpView();
                        mViewFlipper.showPrevious();
                        break;

                    default:
                        break;
                }
            }

        };
    }

    /**
     * Shows the invalid-account message. If the container holds only the hint, the hint animates
     * out and is then rebuilt lower down with the error line above it; otherwise the error line is
     * already visible and only its text is refreshed. The rebuilt hint holds the tips icon and
     * tips text but not the notice text.
     */
    private void addErrorText() {
        int topRes = 0;
        if (container.getChildCount() == 1) {
            Animation slideDownUp = AnimationUtils.loadAnimation(context,
                    KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_top_down"));
            slideDownUp.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeAllViews();

                    // With width_ = height_ = 1012, imageSize = 48, padding = 33, textLeft = 116
                    // and textSize = 40, all truncated by the int casts.
                    int imageSize = (int) (29 * width_ / 600.0f);
                    int padding = (int) (width_ / 30.0f);
                    int textLeft = (int) (69 * width_ / 600.0f);

                    int textSize = (int) (height_ / 25.0f);

                    int errorWidth = (int) (14 * width_ / 15.0f);
                    int errorHeight = (int) (2 * height_ / 15.0f);

                    int tipsHeight = (int) (height_ / 3f);
                    int tipsWidth = (int) (14f * width_ / 15.0f);

                    // Pushes the hint below the error line: for 1012 the errorHeight is 134 and
                    // the hint's topMargin is 151.
                    int marginTop = (int) (3f / 20f * height_);
                    int marginLeft = 0;

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tipsWidth, tipsHeight);
                    params.topMargin = marginTop;
                    params.leftMargin = marginLeft;

                    // The hint layout is reused, so its old children are cleared before the icon
                    // and text are added again, which would otherwise leave duplicates.
                    hint.removeAllViews();

                    RelativeLayout.LayoutParams imageParams =
                            new RelativeLayout.LayoutParams(imageSize, imageSize);
                    imageParams.leftMargin = padding;
                    imageParams.topMargin = 0;

                    ImageView image = new ImageView(context);
                    image.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
                    RelativeLayout.LayoutParams textParams =
                            new RelativeLayout.LayoutParams(tipsWidth - imageSize, tipsHeight);
                    textParams.leftMargin = textLeft;
                    textParams.topMargin = 0;

                    TextView text = new TextView(context);
                    String tips = KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text");
                    text.setText(tips);
                    text.setLines(3);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    text.setTextColor(TEXT_COLOR);
                    text.setGravity(Gravity.TOP);
                    hint.addView(image, imageParams);
                    hint.addView(text, textParams);
                    container.addView(hint, params);

                    RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                            errorWidth,
                            errorHeight);
                    errorParams.topMargin = topRes;
                    errorParams.leftMargin = 0;
                    // signUpError is created on first use and kept; container.removeAllViews above
                    // has already detached it, so adding it again does not throw.
                    if (signUpError == null) {
                        signUpError = new TextView(context);
                        signUpError.setLines(2);
                        signUpError.setTextColor(Color.RED);
                        signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        signUpError.setPadding((int) (width_ / 30f), 0, 0, 0);
                        signUpError.setGravity(Gravity.CENTER_VERTICAL);
                    }
                    container.addView(signUpError, errorParams);

                    String errorText = KNPlatformResource.getInstance().getString(context,
                            "k9_login_username_invalid_text");
                    signUpError.setText(errorText);
                    Animation slideLeftUp = AnimationUtils.loadAnimation(context,
                            KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_left_up"));
                    signUpError.startAnimation(slideLeftUp);

                }
            });
            hint.startAnimation(slideDownUp);
        } else {
            // This branch runs only when the container has two children, which happens only after
            // signUpError was created, so the field is non-null here.
            String errorText = KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text");
            signUpError.setText(errorText);
        }
    }

    /**
     * buildSignUpView sets listeners on backView and next, so it depends on addTitleBar and
     * addNextButton having run first; the sign-up page becomes flipper index 0. For 1012 the
     * flipper is 893 by 607 at left 59 and top 168.
     */
    private void addFlipper() {

        buildSignUpView();

        mViewFlipper.addView(signUpView);

        int flipperWidth = (int) (53.0f * width_ / 60.0f);
        int flipperHeight = (int) (9 * height_ / 15.0f);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(flipperWidth, flipperHeight);

        int marginLeft = (int) (7f * width_ / 120.0f);
        int marginTop = (int) (height_ / 6f);

        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        frameBound.addView(mViewFlipper, layoutParams);
    }

    /**
     * Places the next button near the bottom of the frame: for 1012 its height is 134 and its
     * topMargin is 1012 - 134 - 67 = 811.
     */
    private void addNextButton() {
        int width = (int) (53.0f * width_ / 60.0f);
        int height = (int) (2.0f * height_ / 15.0f);

        int marginTop = height_ - height - (int) (8.0f * height_ / 120.0f);
        int marginLeft = (int) (7.0f * width_ / 120.0f);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.topMargin = marginTop;
        layoutParams.leftMargin = marginLeft;

        next = new CustomButton(context);
        next.setText(KNPlatformResource.getInstance().getString(context, "k9_next_button"));
        next.setTextSize(TypedValue.COMPLEX_UNIT_PX, LARGE_TEXT_SIZE * scale_h_f);
        next.getPaint().setFakeBoldText(true);
        // The landscape flag and both scales are passed so the helper can pick between the large
        // and small radius and stroke values.
        setRoundCornerBackgroundDrawable(next, isLandscape, scale_w, scale_h,
                BUTTON_RADIUS_LARGE, BUTTON_RADIUS_SMALL, SEND_BG_COLOR, BUTTON_STROKE_LARGE,
                BUTTON_STROKE_SMALL);

        frameBound.addView(next, layoutParams);
    }

    /**
     * Places the back button at the top left with no margins; for 1012 it is 173 by 104, and its
     * left text padding is 30 times scale_w.
     */
    private void addTitleBar() {
        int width = (int) (103 * width_ / 600.0f);
        int height = (int) (31 * height_ / 300.0f);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(width, height);

        backView = new CustomButton(context);
        backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_back"));
        backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
        // Landscape uses the smaller base text size before scaling by scale_h_f.
        float textSize = isLandscape ? SMALL_TEXT_SIZE : MEDIUM_TEXT_SIZE;

        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale_h_f);
        backView.getPaint().setFakeBoldText(true);
        backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        backView.setPadding((int) (30 * scale_w), 0, 0, 0);

        frameBound.addView(backView, layoutParams);
    }

    /**
     * Builds the email-password page once; later calls only update the shown address and rebind
     * the shared buttons. The next listener captures the email parameter itself rather than
     * reading emailText back.
     */
    private void buildEmailView(final String email) {
        if (emailView == null) {
            int emailWidth = (int) (53 * width_ / 60.0f);
            int emailHeight = (int) (8 * height_ / 15.0f);

            // email text view
            int textViewWidth = (int) (53 * width_ / 60.0f);
            int textViewHeight = (int) (2 * height_ / 15.0f);

            // email password edit text
            int passwordWidth = (int) (53 * width_ / 60.0f);
            int passwordHeight = (int) (2 * height_ / 15.0f);

            // password error text
            int textHeight = (int) (7 * height_ / 30.0f);

            int paddingLeft = (int) (emailWidth / 20f);

            int textSize = (int) (height_ / 20f);
            int errorTextSize = (int) (height_ / 25f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(emailWidth, emailHeight);
            emailView = new RelativeLayout(context);
            emailView.setLayoutParams(params);

            RelativeLayout.LayoutParams textViewParams =
                    new RelativeLayout.LayoutParams(textViewWidth, textViewHeight);
            textViewParams.topMargin = 0;
            textViewParams.leftMargin = 0;

            emailText = new TextView(context);
            emailText.setText(email);
            emailText.setBackgroundDrawable(null);
            emailText.setGravity(Gravity.CENTER_VERTICAL);
            emailText.setSingleLine();
            emailText.setPadding(paddingLeft, 0, 0, 0);
            emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            emailText.setTextColor(BG_WHITE);

            emailView.addView(emailText, textViewParams);

            RelativeLayout.LayoutParams passwordParams =
                    new RelativeLayout.LayoutParams(passwordWidth, passwordHeight);
            // With the password field starting at 9/60 of the height and spanning 8/60, it ends at
            // 17/60, just above the error text at 18/60.
            int paddingTop = (int) (9 * height_ / 60.f);
            passwordParams.topMargin = paddingTop;
            passwordParams.leftMargin = 0;

            emailPassword = new EditText(context);
            emailPassword.setTextColor(BG_WHITE);
            emailPassword.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, 10.0f, 0, BG_WHITE, STROKE_WIDTH));

            emailPassword.setGravity(Gravity.CENTER_VERTICAL);
            emailPassword.setSingleLine();
            emailPassword.setPadding(paddingLeft, 0, 0, 0);
            emailPassword.setHint(KNPlatformResource.getInstance().getString(context, "k9_sign_up_email_password_edit_hint"));
            emailPassword.setHintTextColor(HINT_COLOR);
            // The combined flags ask the keyboard for password input, and the transformation
            // method masks the typed characters.
            emailPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            emailPassword.setTransformationMethod(new PasswordTransformationMethod());
            emailView.addView(emailPassword, passwordParams);

            RelativeLayout.LayoutParams errorParams =
                    new RelativeLayout.LayoutParams(emailWidth, textHeight);
            errorParams.topMargin = (int) (9 * height_ / 30.0f);
            errorParams.leftMargin = 0;
            emailError = new TextView(context);
            emailError.setMinLines(1);
            emailError.setTextColor(Color.RED);
            emailError.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
            emailError.setPadding((int) (width_ / 20f), 0, 0, 0);
            emailView.addView(emailError, errorParams);

        }
        // Runs on every call, not just the first, so a reused page shows the address from the
        // latest message.
        emailText.setText(email);
        backView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the typed password so it is not still there if the user returns to this
                // page.
                emailPassword.setText("");
                innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_EMAIL);
            }
        });
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A valid password goes to SignUpController together with the outer handler and
                // the address; an invalid one only fills emailError and stays on the page.
                String password = emailPassword.getText().toString();

                if (TextChecker.isPasswordValid(password)) {
                    SignUpController.getInstance().emailSignUp(context, handler, password, email);
                } else {
                    emailError.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_email_invalid_password_text"));
                }
            }
        });
    }

    /**
     * Builds the account-entry page once, with the username field and a container holding the tips
     * and the linked notice. On every call it rebinds next so that the entered name is checked and
     * routed to the phone or email path.
     */
    private void buildSignUpView() {
        if (signUpView == null) {
            int signUpViewWidth = (int) (14 * width_ / 15.f);
            int signUpViewHeight = (int) (9 * height_ / 15.0f);
            RelativeLayout.LayoutParams signUpViewParams =
                    new RelativeLayout.LayoutParams(signUpViewWidth, signUpViewHeight);
            signUpView = new RelativeLayout(context);
            signUpView.setLayoutParams(signUpViewParams);

            int imageWidth = (int) (height_ / 15f);
            int imageHeight = (int) (height_ / 15.0f);
            int padding = (int) (width_ / 30f);

            int signUpWidth = (int) (53 * width_ / 60.0f);
            int signUpHeight = (int) (2 * height_ / 15.0f);

            int tipsWidth = (int) (53 * width_ / 60.0f);
            int tipsHeight = (int) (30 * height_ / 60.0f);

            int imageSize = (int) (29 * width_ / 600.0f);
            int textLeft = (int) (69 * width_ / 600.0f);
            int textSize = (int) (height_ / 25f);

            int tipsWidth1 = (int) (53.0f * width_ / 60.0f);
            int tipsHeight1 = (int) (height_ / 3.0f);

            int width1 = (int) (53 * width_ / 60.0f);
            int height1 = (int) (height_ / 5.0f);

            RelativeLayout.LayoutParams signUpParams =
                    new RelativeLayout.LayoutParams(signUpWidth, signUpHeight);
            signUpParams.topMargin = 0;
            signUpParams.leftMargin = 0;
            username = new EditText(context);
            username.setTextColor(BG_WHITE);
            username.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            String hintText = KNPlatformResource.getInstance().getString(context, "k9_sign_up_edit_text");
            username.setHint(hintText);
            username.setHintTextColor(HINT_COLOR);
            String resourceName = "k9_login_wrong_icon";
            Drawable rightDrawable = null;
            rightDrawable = KNPlatformResource.getInstance().getDrawable(context, resourceName);
            // setCompoundDrawables uses the drawable's own bounds, so they have to be set before
            // it, here to a square of height_/15.
            rightDrawable.setBounds(0, 0, imageWidth, imageHeight);
            username.setCompoundDrawables(null, null, rightDrawable, null);
            username.setCompoundDrawablePadding(padding);
            username.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, 10.0f, 0, BG_WHITE, STROKE_WIDTH));
            // touches within this distance of the right edge hit the clear icon
            final int image_range = (int) (2 * height_ / 15.0f);

            username.setGravity(Gravity.CENTER_VERTICAL);

            username.setSingleLine();
            username.setPadding(padding, 0, padding, 0);
            username.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (EDIT_TEXT_SIZE_RATE * width_));
            username.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false for every other touch lets the EditText keep its normal
                    // focus and cursor handling.
                    boolean handledHere = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // username has no left margin, so getRight equals its width and this tests
                        // the touch's own x coordinate: for a width of 893 and a range of 134, any
                        // down event at x of 759 or more clears the text.
                        if (event.getX() >= (username.getRight() - image_range)) {
                            username.setText("");
                            handledHere = true;
                        }
                    }
                    return handledHere;
                }
            });

            username.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Emptying the field, including through the touch-to-clear above, calls
                    // removeErrorText with an empty name, which hides the error line but sends no
                    // page message.
                    if (TextUtils.isEmpty(s))
                        removeErrorText("");
                }

            });

            signUpView.addView(username, signUpParams);

            // The container starts with the hint as its only child, which addErrorText reads as no
            // error being shown.
            container = new RelativeLayout(context);
            RelativeLayout.LayoutParams valueParams =
                    new RelativeLayout.LayoutParams(tipsWidth, tipsHeight);
            // The container starts height_/6 from the top, below the username field, which is 2/15
            // of the height tall.
            valueParams.topMargin = (int) (height_ / 6f);
            valueParams.leftMargin = 0;

            hint = new RelativeLayout(context);
            RelativeLayout.LayoutParams hintParams =
                    new RelativeLayout.LayoutParams(tipsWidth1, tipsHeight1 + 550);

            RelativeLayout.LayoutParams imageParams =
                    new RelativeLayout.LayoutParams(imageSize, imageSize);
            imageParams.leftMargin = padding;
            imageParams.topMargin = 0;

            ImageView image = new ImageView(context);
            image.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
            RelativeLayout.LayoutParams textParams =
                    new RelativeLayout.LayoutParams(tipsWidth1 - imageSize, tipsHeight1);
            textParams.leftMargin = textLeft;
            textParams.topMargin = 0;

            TextView text = new TextView(context);
            String tips = KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text");
            text.setText(tips);
            text.setLines(3);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setTextColor(TEXT_COLOR);
            text.setGravity(Gravity.TOP);
            hint.addView(image, imageParams);
            hint.addView(text, textParams);

            // size of the SIGN UP NOTICE text
            RelativeLayout.LayoutParams noticeParams =
                    new RelativeLayout.LayoutParams(width1, height1);
            noticeParams.leftMargin = padding;
            // For 1012: tipsHeight1 = 337 and imageSize = 48, so the notice sits at (337 - 48) * 9
            // / 10 = 260.
            noticeParams.topMargin = (tipsHeight1 - imageSize) * 9 / 10;

            String linkText = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text");
            // The link spans use fixed character offsets 22 to 26 and 27 to 31 regardless of the
            // string's content; SpannableString.setSpan throws IndexOutOfBoundsException if the
            // resource string is shorter than 31 characters.
            SpannableString sign_up_span = new SpannableString(linkText);

            URLSpan tou = new URLSpan("http://www.signup.example/termsofservice.html");
            sign_up_span.setSpan(tou, 22, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fcol = new ForegroundColorSpan(TEXT_BLUE_COLOR);
            sign_up_span.setSpan(fcol, 22, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            URLSpan ps = new URLSpan("http://www.signup.example/privacy.html");
            sign_up_span.setSpan(ps, 27, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan fcol2 = new ForegroundColorSpan(TEXT_BLUE_COLOR);
            sign_up_span.setSpan(fcol2, 27, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            TextView sign_up_notice = new TextView(context);
            sign_up_notice.setText(sign_up_span);
            sign_up_notice.setLines(3);
            sign_up_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            sign_up_notice.setTextColor(TEXT_COLOR);
            sign_up_notice.setGravity(Gravity.LEFT);
            // URLSpan regions only respond to taps when the TextView uses LinkMovementMethod.
            sign_up_notice.setMovementMethod(LinkMovementMethod.getInstance());

            hint.addView(sign_up_notice, noticeParams);

            container.addView(hint, hintParams);

            signUpView.addView(container, valueParams);
        }
        backView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // The name is read on the UI thread, and the check runs on a new thread; every view change
        // is posted back with runOnUiThread, since views may only be touched on the UI thread.
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final String name = username.getText().toString();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KNInitConfiguration.KNPlatformRegion region = KNPlatform.getInstance().getConfiguration().getRegion();
                        // In the US region only an email address is accepted. Other regions try a
                        // mobile number first and then an email address, and anything else shows
                        // the error.
                        if (region == KNInitConfiguration.KNPlatformRegion.US) {
                            if (TextChecker.isEmail(name)) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A non-null name tells removeErrorText to take the email
                                        // path and open the email-password page with this address.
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
                            if (TextChecker.isMobileNumber(name)) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A null name tells removeErrorText to take the phone path
                                        // and request a phone sign-up for the current username
                                        // text.
                                        removeErrorText(null);
                                    }
                                });
                            } else if (TextChecker.isEmail(name)) {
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
                }).start();

            }
        });
    }

    /**
     * Builds the phone-verification page once and starts its countdown at that moment;
     * phoneTimeOut only takes effect on that first build. Later calls reuse the existing countdown
     * and only rebind the back and next buttons.
     */
    private void buildVerifyView(int phoneTimeOut) {
        if (verifyView == null) {
            int verifyViewWidth = (int) (14 * width_ / 15.f);
            int verifyViewHeight = (int) (8 * height_ / 15.0f);

            // sign up code edit text
            int signUpCodeWidth = (int) (width_ / 2.f);
            int signUpCodeHeight = (int) (2 * height_ / 15.0f);

            int resendWrapperWidth = (int) (5 * width_ / 12.f);
            int resendWrapperHeight = (int) (2 * height_ / 15.0f);

            // The resend wrapper splits two thirds to text and one third to the timer: for 1012 it
            // is 421 wide, with 280 for the text and 140 for the timer.
            int resendTextWidth = (int) (resendWrapperWidth * 2.f / 3.f);
            int resendTextHeight = resendWrapperHeight;

            int timerWidth = (int) (resendWrapperWidth / 3.f);
            int timerHeight = resendWrapperHeight;

            // sign up pass word edit text
            int signUpPasswordWidth = (int) (verifyViewWidth);
            int signUpPasswordHeight = (int) (2 * height_ / 15.0f);

            // sign up error text
            int signUpErrorWidth = (int) (verifyViewWidth);
            int signUpErrorHeight = (int) (7 * height_ / 30.0f);

            int paddingLeft = (int) (verifyViewWidth / 20f);
            // For 1012: textSize = 5060 / 81 = 62 and errorTextSize = 15180 / 320 = 47.
            int textSize = (int) (height_ * 5 / 81f);
            int errorTextSize = (int) (height_ * 15 / 320f);
            RelativeLayout.LayoutParams signUpParams =
                    new RelativeLayout.LayoutParams(verifyViewWidth, verifyViewHeight);
            verifyView = new RelativeLayout(context);
            verifyView.setLayoutParams(signUpParams);

            RelativeLayout.LayoutParams verifyCodeParams =
                    new RelativeLayout.LayoutParams(signUpCodeWidth, signUpCodeHeight);
            verifyCodeParams.topMargin = 0;
            verifyCodeParams.leftMargin = 0;
            phoneVerifyCode = new EditText(context);
            String hintText = KNPlatformResource.getInstance().getString(context,
                    "k9_phone_verify_code_edit_hint");
            phoneVerifyCode.setHint(hintText);
            phoneVerifyCode.setHintTextColor(HINT_COLOR);
            phoneVerifyCode.setBackgroundDrawable(getRoundCornerBackground(false, false, false, false, 10.0f, Color.WHITE, LINE_COLOR, STROKE_WIDTH));
            phoneVerifyCode.setGravity(Gravity.CENTER_VERTICAL);
            phoneVerifyCode.setSingleLine();
            phoneVerifyCode.setPadding(paddingLeft, 0, 0, 0);

            RelativeLayout.LayoutParams buttonWrapperParams =
                    new RelativeLayout.LayoutParams(resendWrapperWidth, resendWrapperHeight);
            buttonWrapperParams.topMargin = 0;
            // The code field takes half the width (30/60), so a left margin of 31/60 places the
            // resend control just to its right: 506 versus 523 for 1012.
            buttonWrapperParams.leftMargin = (int) (31 * width_ / 60.0f);

            RelativeLayout.LayoutParams resendParams =
                    new RelativeLayout.LayoutParams(resendTextWidth, resendTextHeight);
            TextView resendTextView = new TextView(context);
            resendTextView.setBackgroundColor(BG_GREEN);
            Spannable style = null;
            String resendTextShow = KNPlatformResource.getInstance().getString(context,
                    "k9_phone_verify_resend_text");
            style = new SpannableString(resendTextShow);
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, resendTextShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            resendTextView.setText(style);
            resendTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            resendTextView.setTextColor(Color.WHITE);
            resendTextView.setGravity(Gravity.CENTER);
            final RelativeLayout resendTimerView = new RelativeLayout(context);
            // Disabling the wrapper blocks repeated taps until the countdown's onComplete enables
            // it again; the countdown is reset and restarted before the controller's resend is
            // called.
            resendTimerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resendTimerView.setEnabled(false);
                    cdt.reset();
                    cdt.countDown();
                    SignUpController.getInstance().resend();
                }
            });
            RelativeLayout.LayoutParams timerParams =
                    new RelativeLayout.LayoutParams(timerWidth, timerHeight);
            timerParams.leftMargin = resendTextWidth;
            timerParams.topMargin = 0;
            // A timeout of zero or less falls back to 60.
            int timeout = (phoneTimeOut > 0) ? phoneTimeOut : 60;
            cdt = new CountDownTextView(context, timeout, 1000L, textSize, new OnCountDownComplete() {

                @Override
                public void onComplete() {
                    resendTimerView.setEnabled(true);
                }
            });
            resendTimerView.addView(resendTextView, resendParams);
            resendTimerView.addView(cdt, timerParams);

            verifyView.addView(phoneVerifyCode, verifyCodeParams);
            verifyView.addView(resendTimerView, buttonWrapperParams);

            RelativeLayout.LayoutParams phonePasswordParams =
                    new RelativeLayout.LayoutParams(signUpPasswordWidth,
                            signUpPasswordHeight);
            phonePasswordParams.topMargin = (int) (height_ * 3 / 20.0f);
            phonePasswordParams.leftMargin = 0;

            phonePassword = new EditText(context);
            phonePassword.setBackgroundDrawable(getRoundCornerBackground(false, false, false, false, 10.0f, Color.WHITE, LINE_COLOR, STROKE_WIDTH));

            phonePassword.setGravity(Gravity.CENTER_VERTICAL);
            phonePassword.setSingleLine();
            phonePassword.setPadding(paddingLeft, 0, 0, 0);
            phonePassword.setHint(KNPlatformResource.getInstance().getString(context,
                    "k9_phone_password_edit_hint"));
            phonePassword.setHintTextColor(HINT_COLOR);
            phonePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            phonePassword.setTransformationMethod(new PasswordTransformationMethod());
            verifyView.addView(phonePassword, phonePasswordParams);

            RelativeLayout.LayoutParams signUpErrorParams =
                    new RelativeLayout.LayoutParams(signUpErrorWidth, signUpErrorHeight);
            // The password field spans 3/20 to 17/60 of the height, so the error text starting at
            // 18/60 sits just below it.
            signUpErrorParams.topMargin = (int) (height_ * 3 / 10.0f);
            signUpErrorParams.leftMargin = 0;
            phoneError = new TextView(context);
            phoneError.setMinLines(1);
            phoneError.setTextColor(Color.RED);
            phoneError.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
            phoneError.setPadding(paddingLeft, paddingLeft, paddingLeft, 0);

            verifyView.addView(phoneError, signUpErrorParams);
            // Runs only at first creation, so the resend control stays disabled until this first
            // countdown completes.
            cdt.countDown();
        }
        backView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are cleared before going back, so a later visit starts empty.
                phoneVerifyCode.setText("");
                phonePassword.setText("");
                innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_VERIFY);
            }

        });
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String verifyCode = phoneVerifyCode.getText().toString();
                String password = phonePassword.getText().toString();

                // The code is checked before the password, and each failure shows its own message
                // in phoneError; only when both pass is SignUpController given the outer handler,
                // the password and the code.
                if (TextChecker.isVerifyCodeValid(verifyCode)) {
                    if (TextChecker.isPasswordValid(password)) {
                        SignUpController.getInstance().phoneVerify(context, handler, password, verifyCode);
                    } else {
                        phoneError.setText(KNPlatformResource.getInstance().getString(context,
                                "k9_phone_verify_password_invalid_text"));
                    }
                } else {
                    phoneError.setText(KNPlatformResource.getInstance().getString(context,
                            "k9_phone_verify_code_invalid_text"));
                }
            }
        });
    }

    /**
     * Computes the size only while width_ is 0, so any later createView keeps the first size; both
     * sides get the same value, which makes the frame square.
     */
    private void calculateSize() {
        if (width_ == 0) {
            height_ = width_ = getDefaultWidth();
        }
    }

    /**
     * Hides the error line if it is showing, then routes the account. With two children, the error
     * animates out, the hint is rebuilt at the top with the notice text and animates back in, and
     * the routing waits for that animation to end. Otherwise it routes at once: a null name
     * requests a phone sign-up, a non-empty name opens the email page, and an empty name does
     * nothing.
     */
    private void removeErrorText(final String name) {
        if (container.getChildCount() > 1) {
            Animation slideDownUp = AnimationUtils.loadAnimation(context,
                    KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_right_down"));
            slideDownUp.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeAllViews();

                    int imageSize = (int) (29 * width_ / 600.0f);
                    int padding = (int) (width_ / 30.0f);
                    int textLeft = (int) (69 * width_ / 600.0f);
                    int textSize = (int) (height_ / 25f);

                    int width = (int) (53 * width_ / 60.0f);
                    int height = (int) (height_ / 5.0f);

                    int tipsWidth = (int) (53.0f * width_ / 60.0f);
                    int tipsHeight = (int) (height_ / 3.0f);

                    hint.removeAllViews();

                    // Unlike addErrorText, the rebuilt hint goes back to the top of the container
                    // with no error line above it.
                    RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                            tipsWidth, tipsHeight + 550);
                    tipsParams.topMargin = 0;
                    tipsParams.leftMargin = 0;

                    RelativeLayout.LayoutParams imageParams =
                            new RelativeLayout.LayoutParams(imageSize, imageSize);
                    imageParams.leftMargin = padding;
                    imageParams.topMargin = 0;
                    ImageView image = new ImageView(context);
                    image.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
                    RelativeLayout.LayoutParams textParams =
                            new RelativeLayout.LayoutParams(tipsWidth - imageSize, tipsHeight);
                    textParams.leftMargin = textLeft;
                    textParams.topMargin = 0;
                    TextView text = new TextView(context);
                    String tips = KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text");
                    text.setText(tips);
                    text.setLines(3);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    text.setTextColor(TEXT_COLOR);
                    text.setGravity(Gravity.TOP);
                    hint.addView(image, imageParams);
                    hint.addView(text, textParams);

                    RelativeLayout.LayoutParams hintParams =
                            new RelativeLayout.LayoutParams(width, height);
                    hintParams.leftMargin = padding;
                    // For 1012 the notice here sits at 337 - 48 = 289, while the initial layout in
                    // buildSignUpView places it at 260.
                    hintParams.topMargin = (tipsHeight - imageSize);

                    String linkText = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text");
                    SpannableString sing_up_span = new SpannableString(linkText);

                    URLSpan tou = new URLSpan("http://www.signup.example/termsofservice.html");
                    // Uses the same fixed offsets 22 to 26 and 27 to 31 as buildSignUpView, with
                    // the same requirement that the string be at least 31 characters long.
                    sing_up_span.setSpan(tou, 22, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcol = new ForegroundColorSpan(TEXT_BLUE_COLOR);
                    sing_up_span.setSpan(fcol, 22, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    URLSpan ps = new URLSpan("http://www.signup.example/privacy.html");
                    sing_up_span.setSpan(ps, 27, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan fcol2 = new ForegroundColorSpan(TEXT_BLUE_COLOR);
                    sing_up_span.setSpan(fcol2, 27, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    TextView sign_up_notice = new TextView(context);
                    sign_up_notice.setText(sing_up_span);
                    sign_up_notice.setLines(3);
                    sign_up_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    sign_up_notice.setTextColor(TEXT_COLOR);
                    sign_up_notice.setGravity(Gravity.LEFT);
                    sign_up_notice.setMovementMethod(LinkMovementMethod.getInstance());

                    hint.addView(sign_up_notice, hintParams);

                    container.addView(hint, tipsParams);

                    Animation slideUpDown = AnimationUtils.loadAnimation(context,
                            KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_bottom_up"));
                    slideUpDown.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The routing runs only after the hint's slide-in ends, so the page
                            // change follows the animation; the username text is read at that
                            // moment, not when next was tapped.
                            if (name == null) {
                                String accountStr = username.getText().toString();
                                // Passes innerHandler rather than the outer handler, which ties
                                // the phone sign-up request to this view's page switching.
                                SignUpController.getInstance().phoneSignUp(context, innerHandler, accountStr);
                            } else {
                                if (!TextUtils.isEmpty(name)) {
                                    Message msg = new Message();
                                    msg.what = POP_EMAIL_PASSWORD_VIEW;
                                    msg.obj = name;
                                    innerHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
                    hint.startAnimation(slideUpDown);

                }
            });
            // The slide-out runs on the error line, and its end listener does the rebuild above.
            signUpError.startAnimation(slideDownUp);
        } else {
            if (name == null) {
                // Same routing as after the animations, done at once because no error line needs
                // to be hidden.
                String accountStr = username.getText().toString();
                SignUpController.getInstance().phoneSignUp(context, innerHandler, accountStr);
            } else {
                if (!TextUtils.isEmpty(name)) {
                    Message msg = new Message();
                    msg.what = POP_EMAIL_PASSWORD_VIEW;
                    msg.obj = name;
                    innerHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Sizes the frame, picks the reference design size and builds the fixed parts. For a 1012
     * frame, height_ < width_ is false, so the reference is 640 by 1132, which gives scale_h =
     * 1012 / 1132 ≈ 0.894 and scale_w = 1012 / 640 ≈ 1.581.
     */
    public void createView() {
        calculateSize();
        if (height_ < width_) {
            picheight = 640;
            picweight = 1132;
        } else {
            picheight = 1132;
            picweight = 640;
        }
        scale_h = (double) height_ / picheight;
        scale_w = (double) width_ / picweight;
        frameBound = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(width_, height_);
        // The fill and stroke both use the configured background color, so the rounded frame shows
        // no separate border color.
        frameBound.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, STROKE_WIDTH));

        // remove the status bar and calculate the content height
        boolean inFullScreen = (context.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0;
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = 0;
        if (!inFullScreen) {
            // When the window is not full screen, the top of the visible display frame is the
            // height taken by the status bar.
            statusHeight = rect.top;
        }
        int marginLeft = (int) (width_ / 20f);
        // Centers the frame vertically in the decor view's measured height minus the status bar:
        // for a decor height of 1920, a status bar of 63 and a frame of 1012, (1920 - 63 - 1012) /
        // 2 = 422.
        int marginTop = (context.getWindow().getDecorView().getMeasuredHeight() - statusHeight - height_) / 2;
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;

        // Order matters: buildSignUpView, called from addFlipper, sets listeners on backView and
        // next, so those buttons must exist first.
        addTitleBar();
        addNextButton();
        addFlipper();

    }

    /**
     * Besides returning the frame size, this sets screenWidth, scale_h_f and isLandscape as side
     * effects. For a 1080 by 1920 portrait display: screenWidth = 1080, scale_h_f = 1920 / 1136 ≈
     * 1.690, and the method returns (int) (1080 * 15 / 16) = 1012.
     */
    public int getDefaultWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = (displaymetrics.heightPixels < displaymetrics.widthPixels) ? displaymetrics.heightPixels : displaymetrics.widthPixels;
        if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
            scale_h_f = (float) displaymetrics.heightPixels / 640.0f;
            isLandscape = true;
        } else {
            scale_h_f = (float) displaymetrics.heightPixels / 1136.0f;
            isLandscape = false;
        }
        return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
    }

    /**
     * Returns null until createView has run; the caller adds this frame to its own layout using
     * getParams.
     */
    public RelativeLayout getFrameBound() {
        return frameBound;
    }

    /**
     * Lets outer code post the page-switch message codes defined above to this view.
     */
    public Handler getInnerHandler() {
        return innerHandler;
    }

    public RelativeLayout.LayoutParams getParams() {
        return params;
    }
}
