/*
 * Builds the account screen of the dashboard profile, where the user binds an email and password
 * to a weak account or changes the bound email. The controls are built by hand with RelativeLayout
 * and sized from the activity's content size and scale factors. createView builds the views, and
 * the save button then validates the two fields and sends a Volley request built from a model. The
 * JSON reply is handled on the callback: a success updates stored user data and the session, and
 * error codes 1 to 19 end in a logout. The shared Handler shows and hides a progress dialog around
 * each request, and a ViewFlipper slides between pages and rebinds the activity's back view.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the activity, the message handler and every built widget as fields, so the request
 * callbacks can read the input fields after the views are built. createView must run before
 * bindAccount or resetEmail, because both read username and password without a null check.
 */
public class AccountEditView {
    private KNPlatformDashboardActivity activity;
    /**
     * Flipper for extra pages such as the verification page. Its overridden showNext and
     * showPrevious also set the slide animations and rebind the back view.
     */
    private ViewFlipper mViewFlipper;
    /**
     * Inner container that holds the title, the field area, the buttons and the flipper. It is
     * wrapped in a ScrollView so that tall content can scroll.
     */
    private RelativeLayout frameBound_;
    /**
     * Outer full-size container returned by getFrameBound. Its only child is the ScrollView around
     * frameBound_.
     */
    private RelativeLayout frameBound;
    private RelativeLayout accountView;
    private RelativeLayout sina;
    private RelativeLayout qq;
    private EditText username;
    private EditText password;
    private TextView next;
    private TextView errorText;
    private RelativeLayout verifyView;
    private CountDownTextView cdt;
    private EditText phoneVerifyCode;
    private EditText phonePassword;
    private TextView phoneError;
    private RelativeLayout hint;

    /**
     * Handler owned by the activity. It gets SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG
     * messages around each request, and it is passed on to logout.
     */
    private Handler handler;
    private static final String TAG = "AccountEditView";

    /**
     * Screen metrics are copied once from the activity in the constructor. Each pixel size below
     * is a base number multiplied by scale_w for horizontal values or scale_h for vertical ones.
     */
    private boolean isLandscape;
    private int width_;
    private int height_;
    private float scale_w;
    private float scale_h;

    /**
     * Reads layout metrics and the weak-account flag, then creates the flipper. Views are not
     * built here, so createView has to be called afterwards.
     */
    public AccountEditView(final KNPlatformDashboardActivity activity,
            Handler handler) {
        this.activity = activity;
        this.handler = handler;
        isLandscape = activity.isLandscape();
        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();
        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();
        // The weak-account flag is read once here. The title, hints and third-party buttons depend
        // on it, so changing it later only affects views built after the change.
        isWeakAccount = VariableManager.getInstance().isWeakAccount();

        // The back view stays hidden until buildAccountView makes it visible again.
        activity.getBackView().setVisibility(View.INVISIBLE);

        // Anonymous subclass that swaps animations before each page change, so forward moves
        // always slide left and backward moves always slide right.
        mViewFlipper = new ViewFlipper(activity) {
            @Override
            public void showNext() {

                // Animations must be set before super.showNext, because ViewFlipper uses whatever
                // in and out animations it holds when the child changes.
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                        activity, KNPlatformResource.getInstance()
                                .getAnimationResourceId(activity,
                                        "k9_slideout_left")));
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                        activity, KNPlatformResource.getInstance()
                                .getAnimationResourceId(activity,
                                        "k9_slidein_left")));

                super.showNext();
                // After moving forward, back returns to the previous page instead of leaving the
                // screen.
                activity.getBackView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewFlipper.showPrevious();
                            }
                        });
            }

            @Override
            public void showPrevious() {

                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                        activity, KNPlatformResource.getInstance()
                                .getAnimationResourceId(activity,
                                        "k9_slideout_right")));
                mViewFlipper
                        .setInAnimation(AnimationUtils.loadAnimation(activity,
                                KNPlatformResource.getInstance()
                                        .getAnimationResourceId(activity,
                                                "k9_slidein_right")));

                // Same ordering rule as showNext: the right-slide animations are set before the
                // page changes.
                super.showPrevious();
                // After moving back, the back view finishes the activity. This replaces the
                // listener that called showPrevious.
                activity.getBackView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {                              
                                activity.finish();
                            }
                        });
            }

        };
    }

    /**
     * Adds the title, the email and password fields, the save button and, depending on account
     * state, either the bound third-party label or the QQ and Sina buttons, all directly to
     * frameBound_. It also sets the back view to return to the profile view.
     */
    private void buildAccountView() {
    	activity.getBackView().setVisibility(View.VISIBLE);
        if (accountView == null) {
        	activity.getBackView().setVisibility(View.VISIBLE);
            // Worked example with scale_w = scale_h = 1 and a 720 by 1000 content area: the field
            // area is 680 by 700, each field is 640 by 80, and the save button is 680 by 100.
            int params_top1 = (int) ((123 * scale_h));
            int params_top2 = (int) ((32 * scale_h));
            int params_label_width = (int) (width_ - (40 * scale_w));
            int params_label_height = (int) (height_ - (300 * scale_h));
            int field_width_port = (int) (width_ - (80 * scale_w));
            int params_field_height = (int) (80 * scale_h);
            int params_button_width = (int) (width_ - (40 * scale_w));
            int params_button_height = (int) (100 * scale_h);
            int params_sina_width_port = (int) (277 * scale_w);
            int params_sina_width_land = (int) (412 * scale_w);
            int params_qq_width_port = (int) (277 * scale_w);
            int params_qq_width_land = (int) (412 * scale_w);
            int params_qq_height = (int) (90 * scale_h);
            int params_sina_height = (int) (90 * scale_h);

            int account_text_size_small = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);

            // Portrait widths are the default. The landscape widths of 412 replace them only when
            // isLandscape is set.
            int params_qq_width = params_qq_width_port;
            int params_sina_width = params_sina_width_port;
            int sina_width = params_sina_width_port;

            if (isLandscape) {
                params_qq_width = params_qq_width_land;
                params_sina_width = params_sina_width_land;
                sina_width = params_sina_width_land;

            }// landscape

            RelativeLayout accountLayout = new RelativeLayout(activity);// 中间字段区
            // Grey rounded background for the field area. The 5-unit corner radius is scaled by
            // height in landscape and by width in portrait.
            accountLayout
                    .setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
                            true, true, true, isLandscape ? 5 * scale_h : 5
                                    * scale_w,
                            UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
            RelativeLayout.LayoutParams fieldLayoutLparas;
            fieldLayoutLparas = new RelativeLayout.LayoutParams(
                    params_label_width, params_label_height);
            // The field area starts 80 scaled units down, which leaves room for the title added
            // above it.
            fieldLayoutLparas.topMargin = (int) (80 * scale_h);
            fieldLayoutLparas.leftMargin = (int) (20 * scale_w);

            TextView title = new TextView(activity);
            // A weak account gets the bind-account title. Every other account gets the
            // change-email title.
            title.setText(KNPlatformResource.getInstance().getString(
                            activity,
                    isWeakAccount ? "k9_dashboard_bind_account"
                                    : "k9_dashboard_change_email"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (UIUtils.NEW_TEXT_SIZE_28 * scale_h));
            title.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
            title.getPaint().setFakeBoldText(true);
            // Title box of 123 by 32 scaled by height, placed at 40 across and 24 down inside
            // frameBound_.
            LayoutParams titleParams = new LayoutParams(
                    params_top1, params_top2);
            titleParams.topMargin = (int) (24 * scale_h);
            titleParams.leftMargin = (int) (40 * scale_w);
            frameBound_.addView(title, titleParams);

            // 添加绑定用户名
            username = new EditText(activity);
            username.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    account_text_size_small);
            username.setHintTextColor(UIUtils.HINT_COLOR);
            // The hint text follows the same weak-account choice as the title.
            username.setHint(KNPlatformResource.getInstance().getString(
                    activity,
                    isWeakAccount ? "k9_reset_account_hint_text"
                            : "k9_reset_email_hint_text"));
            username.setBackgroundResource(KNPlatformResource.getInstance()
                    .getDrawableResourceId(activity, "k9_edit_box"));
            username.setGravity(Gravity.CENTER_VERTICAL);
            username.setSingleLine();

            username.setPadding((int) (20 * scale_w), 0, 0, 0);
            RelativeLayout.LayoutParams usernameLParas = new RelativeLayout.LayoutParams(
                    field_width_port, params_field_height);
            usernameLParas.topMargin = (int) (20 * scale_h);
            usernameLParas.leftMargin = (int) (20 * scale_w);

            // Password field. Its text has to be at least 6 characters before any request is sent.
            password = new EditText(activity);
            password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    account_text_size_small);
            password.setHintTextColor(UIUtils.HINT_COLOR);

            // Two single bits are tested in the user status: the value 2 bit and the value 4 bit.
            // Each mask gives 0 or the bit's own value.
            int status = VariableManager.getInstance().getUserStat() & 2;
            int initialStat = VariableManager.getInstance().getUserStat() & 4;
            // If either bit is set, the field shows the modify-password hint. Otherwise it shows
            // the initial-password hint. Example: a status of 6 gives 2 and 4, so modify is true.
            // A status of 1 gives 0 and 0, so the initial hint is shown.
            boolean modify = status > 0 || initialStat > 0;
            password.setHint(KNPlatformResource.getInstance().getString(
                    activity,
                    modify ? "k9_reset_email_passowrd_hint_text"
                            : "k9_reset_email_initial_passowrd_hint_text"));

            password.setBackgroundResource(KNPlatformResource.getInstance()
                    .getDrawableResourceId(activity, "k9_edit_box"));
            password.setGravity(Gravity.CENTER_VERTICAL);
            password.setSingleLine();
            password.setPadding((int) (20 * scale_w), 0, 0, 0);
            // The password input type together with the transformation method masks the typed
            // characters.
            password.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTransformationMethod(new PasswordTransformationMethod());
            RelativeLayout.LayoutParams passwordLParas = new RelativeLayout.LayoutParams(
                    field_width_port, params_field_height);

            // The password field sits right under the username field with a 10-unit gap. At
            // scale_h 1 that is 20 + 80 + 10 = 110.
            passwordLParas.topMargin = usernameLParas.topMargin
                    + usernameLParas.height + (int) (10 * scale_h);
            passwordLParas.leftMargin = (int) (20 * scale_w);

            accountLayout.addView(username, usernameLParas);

            accountLayout.addView(password, passwordLParas);

            // Save button. Its top margin of height_ minus 215 pins it near the bottom of the
            // content area, not under the fields.
            RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
                    params_button_width, params_button_height);
            params_button.leftMargin = (int) (20 * scale_w);
            params_button.topMargin = (int) (height_ - (215 * scale_h));
            CustomButton button = new CustomButton(activity);
            button.setText(KNPlatformResource.getInstance().getString(activity,
                    "k9_dashboard_save"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UIUtils.LARGE_TEXT_SIZE * scale_h);
            button.getPaint().setFakeBoldText(true);
            UIUtils.setRoundCornerBackgroundDrawable(
                    button,
                    isLandscape,
                    scale_w,
                    scale_h,
                    UIUtils.BUTTON_RADIUS_LARGE,
                    UIUtils.BUTTON_RADIUS_SMALL,
                    UIUtils.SEND_BG_COLOR,
                    UIUtils.BUTTON_STROKE_LARGE,
                    UIUtils.BUTTON_STROKE_SMALL);
            // The button always calls bindAccount, for weak and non-weak accounts alike.
            // resetEmail is not wired to this button.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bindAccount();
                }
            });

            // getIdentifier returns 0 when the app defines no such string resource, so the QQ
            // option stays off by default.
            int resId_show_qq = activity.getResources().getIdentifier(
                    "k9_show_snsqq", "string", activity.getPackageName());
                    
            
            
            boolean showQQ = false;
            if (resId_show_qq > 0) {
                String showQQStr = activity.getString(resId_show_qq);
                // QQ is shown only when the resource text is exactly "1".
                showQQ = showQQStr.equals("1") ? true : false;
                
            }
            // Non-weak account: a third-party pid means an existing QQ or Sina login, so a
            // bound-provider label is shown instead of bind buttons.
            if (!isWeakAccount) {
                //已经有第三方的绑定，比如qq,sina, 需要显示改第三方的按钮
                if (!TextUtils.isEmpty(VariableManager.getInstance()
                        .getPid())) {
                    
                    
                    int thirdbind_password_size = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
                    int third_bind_width = width_ - (int) (40 * scale_h);
                    int third_bind_height = (int) (90 * scale_h);
                    int third_bind_icon_width = (int) (75 * scale_h);
                   
                    // The label row sits at height_ minus 110, which is below the save button's
                    // default top of height_ minus 215.
                    RelativeLayout.LayoutParams thirdparty_button = new RelativeLayout.LayoutParams(
                            third_bind_width, third_bind_height);
                    thirdparty_button.leftMargin = (int) (20 * scale_w);
                    thirdparty_button.topMargin = (int) (height_ - (110 * scale_h));

                    String text = "";
                    String icon = "";
                    TextView bind_text = new TextView(activity);
                    // The QQ label is chosen only when QQ display is enabled and the pid matches
                    // the QQ pid. Otherwise text and icon are cleared.
                    if (showQQ && VariableManager.getInstance().getPid()
                            .equals(KNInitConfiguration.qqPid)) {
                        text = "k9_binded_qq_text";
                        icon = "k9_binded_qq_icon";
                    }
                    else {
                        text = "";
                        icon = "";
                    }
                    
                    // This check runs after the QQ check, so a Sina pid sets the Sina label
                    // regardless of showQQ.
                    if (VariableManager.getInstance().getPid()
                            .equals(
                                    KNInitConfiguration.sinaweiboPid)) {
                        text = "k9_binded_sinaweibo_text";
                        icon = "k9_binded_sinaweibo_icon";
                    }
                    
                    
                    // Any other pid leaves text empty, and then no label is added.
                    if (!TextUtils.isEmpty(text)) {
                        bind_text.setText(KNPlatformResource.getInstance()
                            .getString(activity, text));
                        bind_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            thirdbind_password_size);
                        
                        bind_text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        bind_text.setBackgroundColor(Color.TRANSPARENT);
                        Drawable d = KNPlatformResource.getInstance()
                            .getDrawable(activity, icon);
                        // setCompoundDrawables uses the drawable's bounds as set, so bounds must
                        // be set first. Here the icon is a square of 75 scaled by height.
                        d.setBounds(0, 0, third_bind_icon_width,
                            third_bind_icon_width);
                        bind_text.setCompoundDrawables(d, null, null, null);
                        
                        frameBound_.addView(bind_text, thirdparty_button);
                    }
                }else {
                    fieldLayoutLparas.height += (int) (95 * scale_h);
                    params_button.topMargin += (int) (95 * scale_h);
                    
                }
            } else {
                // Weak account: if the app sets k9_hide_snslogin to "1", the social bind buttons
                // are hidden and the same 95-unit growth is applied.
                int resId_show = activity.getResources().getIdentifier(
                        "k9_hide_snslogin", "string", activity.getPackageName());
                if (resId_show > 0
                        && activity.getResources().getString(resId_show).equals("1")) {
                    fieldLayoutLparas.height += (int) (95 * scale_h);
                    params_button.topMargin += (int) (95 * scale_h);
                } else {
                    // The QQ button is at the left of the bottom row, with its background chosen
                    // for the current orientation.
                    if (showQQ) {
                        qq = new RelativeLayout(activity);
                        qq.setBackgroundResource(KNPlatformResource.getInstance()
                                .getDrawableResourceId(
                                        activity,
                                        isLandscape ? "k9_dashboard_bind_qq"
                                                : "k9_dashboard_bind_qq_portrait"));
                        RelativeLayout.LayoutParams qqLayoutLparas = new RelativeLayout.LayoutParams(
                                params_qq_width, params_qq_height);
                        qqLayoutLparas.leftMargin = (int) (20 * scale_w);
                        qqLayoutLparas.topMargin = (int) (height_ - (110 * scale_h));
                        
                        frameBound_.addView(qq, qqLayoutLparas);
                    }

                    // The Sina button always appears in this branch. The long background variant
                    // is used when QQ is absent, because Sina then fills the whole row.
                    sina = new RelativeLayout(activity);
                    sina.setBackgroundResource(KNPlatformResource.getInstance()
                            .getDrawableResourceId(
                                    activity,
                                    isLandscape ? (showQQ ? "k9_dashboard_bind_sinaweibo"
                                            : "k9_dashboard_bind_sinaweibo_long")
                                            : (showQQ ? "k9_dashboard_bind_sinaweibo_portrait"
                                                    : "k9_dashboard_bind_sinaweibo_portrait_long")));
                    // With QQ, Sina takes the same width as QQ. Without it, Sina spans the full
                    // button width.
                    RelativeLayout.LayoutParams sinaLayoutLparas = new RelativeLayout.LayoutParams(
                            showQQ ? params_sina_width : params_button_width,
                            params_sina_height);
                    // Sina sits 5 units to the right of the QQ button. Portrait example at scale_w
                    // 1: QQ covers 20 to 297, so Sina starts at 25 + 277 = 302.
                    sinaLayoutLparas.leftMargin = showQQ ? (int) ((25 * scale_w)
                            + sina_width) : (int) (20 * scale_w);
                    sinaLayoutLparas.topMargin = showQQ ? (int) (height_ - (110 * scale_h))
                            : (int) (height_ - (110 * scale_h));
                    frameBound_.addView(sina, sinaLayoutLparas);
                }
            }

            // The field area and the save button are added after the branches, so the height and
            // margin changes made above are already in their layout params.
            frameBound_.addView(accountLayout, fieldLayoutLparas);

            frameBound_.addView(button, params_button);

        } // end accountView == null

        // Set on every call: back returns to the profile view. This stays until a flipper page
        // change rebinds it.
        activity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setToProfileView();

            }
        });

    }

    /**
     * Builds the verification page inside the flipper: code field, resend area with countdown, new
     * password field, error text and done button. The countdown starts as soon as the page is
     * built.
     */
    private void buildVerifyView() {
    	activity.getBackView().setVisibility(View.VISIBLE);
        if (verifyView == null) {
            // The panel is 1096 by 500 in landscape and 600 by 996 in portrait, before scaling.
            int params_layout_width = isLandscape ? (int) (1096 * scale_w)
                    : (int) (600 * scale_w);
            int params_layout_height = isLandscape ? (int) (500 * scale_h)
                    : (int) (996 * scale_h);

            int params_label_width = isLandscape ? (int) (1056 * scale_w)
                    : (int) (560 * scale_w);
            int params_label_height = (int) (80 * scale_h);
            int params_code_width = (int) (330 * scale_w);
            int params_field_height = (int) (80 * scale_h);
            int params_resend_width = (int) (220 * scale_w);
            int params_resend_height = (int) (80 * scale_h);
            int params_resend_text_width = (int) (146 * scale_w);
            int params_resend_timer_width = (int) (73 * scale_w);
            int params_password_width = (int) (560 * scale_w);
            int params_password_height = (int) (80 * scale_h);
            int params_error_height = (int) (140 * scale_h);
            int params_button_width = isLandscape ? (int) (1056 * scale_w)
                    : (int) (560 * scale_w);
            int params_button_height = (int) (80 * scale_h);
            int params_layout_padding = (int) (20 * scale_w);
            int email_text_size_middle = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            int email_text_size_small = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
            int email_text_size_large = (int) (UIUtils.BUTTON_TEXT_SIZE * scale_h);
            
            RelativeLayout verifyMainLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams verifyLparas;
            // The page wrapper fills the whole content area so that it matches the flipper's size.
            verifyLparas = new RelativeLayout.LayoutParams(width_, height_);
            verifyLparas.topMargin = (int) ((0));
            verifyLparas.leftMargin = 0;

            RelativeLayout linearLayout = new RelativeLayout(activity);
            linearLayout.setBackgroundColor(UIUtils.BG_GRAY);
            RelativeLayout.LayoutParams linearLayoutParas = new RelativeLayout.LayoutParams(
                    params_layout_width, params_layout_height);
            linearLayoutParas.topMargin = (int) (20 * scale_h);
            linearLayoutParas.leftMargin = (int) (20 * scale_w);

            TextView textview = new TextView(activity);
            // The label text follows the same weak-account choice as the account page.
            textview.setText(isWeakAccount ? KNPlatformResource.getInstance()
                    .getString(activity, "k9_reset_account_label_text")
                    : KNPlatformResource.getInstance().getString(activity,
                            "k9_reset_email_label_text"));
            textview.setTextColor(UIUtils.TEXT_COLOR);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    email_text_size_middle);
            int text_padding_left = (int) (20 * scale_w);
            textview.setPadding(text_padding_left, 0, 0, 0);
            textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textview.setSingleLine();
            textview.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams textviewParas = new RelativeLayout.LayoutParams(
                    params_label_width, params_label_height);
            textviewParas.topMargin = (int) (5 * scale_h);
            textviewParas.leftMargin = (int) (20 * scale_w);
            linearLayout.addView(textview, textviewParas);

            RelativeLayout.LayoutParams verifyCodeLparas;

            verifyCodeLparas = new RelativeLayout.LayoutParams(
                    params_code_width, params_field_height);
            verifyCodeLparas.topMargin = (int) (90 * scale_h);
            verifyCodeLparas.leftMargin = (int) (20 * scale_w);

            // Code field on the left of the row at 90 down. The resend area sits at 360 across on
            // the same row.
            phoneVerifyCode = new EditText(activity);
            phoneVerifyCode.setHint(KNPlatformResource.getInstance().getString(
                    activity, "k9_phone_verify_code_edit_hint"));
            phoneVerifyCode.setHintTextColor(UIUtils.HINT_COLOR);
            phoneVerifyCode.setBackgroundDrawable(UIUtils
                    .getRoundCornerBackground(false, false, false, false, 10,
                            Color.WHITE, UIUtils.LINE_COLOR,
                            UIUtils.STROKE_WIDTH));

            phoneVerifyCode.setGravity(Gravity.CENTER_VERTICAL);
            phoneVerifyCode.setSingleLine();
            phoneVerifyCode.setPadding(params_layout_padding, 0, 0, 0);

            RelativeLayout.LayoutParams verifyButtonLParas = new RelativeLayout.LayoutParams(
                    params_resend_width, params_resend_height);
            verifyButtonLParas.topMargin = (int) (90 * scale_h);
            verifyButtonLParas.leftMargin = (int) ((360) * scale_w);

            // The resend area holds a fixed label and a countdown side by side: the label is 146
            // wide and the timer 73 wide, inside a 220-wide area.
            final RelativeLayout resendTimerView = new RelativeLayout(activity);
            RelativeLayout.LayoutParams resendTextLP = new RelativeLayout.LayoutParams(
                    params_resend_text_width, params_resend_height);
            TextView verifyTextView = new TextView(activity);
            verifyTextView.setBackgroundColor(UIUtils.BG_GREEN);
            CharSequence resend_text = KNPlatformResource.getInstance().getString(activity, "k9_phone_verify_resend_text");

            // A bold span over the whole string, from 0 to its length, bolds the label without
            // changing the text.
            Spannable sbr = new SpannableString(resend_text);
            sbr.setSpan(new StyleSpan(Typeface.BOLD), 0, resend_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
            verifyTextView.setText(sbr);
            verifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    email_text_size_middle);
            verifyTextView.setTextColor(Color.WHITE);
            verifyTextView
                    .setGravity(Gravity.CENTER);
            // A tap disables the area, so it cannot be tapped again until the countdown's
            // completion callback enables it.
            resendTimerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
                }
            });

            RelativeLayout.LayoutParams cdt_lparas = new RelativeLayout.LayoutParams(
                    params_resend_timer_width, params_resend_height);
            cdt_lparas.leftMargin = params_resend_text_width;
            cdt_lparas.topMargin = 0;
            // The completion callback is the only place that enables the resend area again.
            cdt = new CountDownTextView(activity, 60, 1000, email_text_size_middle,
					new CountDownTextView.OnCountDownComplete() {
						@Override
						public void onComplete() {
							resendTimerView.setEnabled(true);
						}
					});
            // The timer is placed at a left margin equal to the label width, so it sits right
            // after the label.
            resendTimerView.addView(verifyTextView, resendTextLP);
            resendTimerView.addView(cdt, cdt_lparas);
            linearLayout.addView(phoneVerifyCode, verifyCodeLparas);
            linearLayout.addView(resendTimerView, verifyButtonLParas);

            RelativeLayout.LayoutParams passwordLparas = new RelativeLayout.LayoutParams(
                    params_password_width, params_password_height);
            passwordLparas.topMargin = (int) (190 * scale_h);
            passwordLparas.leftMargin = (int) (20 * scale_w);

            // New password field. Like the account page password, it is masked by the input type
            // and the transformation method.
            phonePassword = new EditText(activity);
            phonePassword.setBackgroundDrawable(UIUtils
                    .getRoundCornerBackground(false, false, false, false, 10,
                            Color.WHITE, UIUtils.LINE_COLOR,
                            UIUtils.STROKE_WIDTH));
            phonePassword.setGravity(Gravity.CENTER_VERTICAL);
            phonePassword.setSingleLine();
            phonePassword.setPadding(params_layout_padding, 0, 0, 0);
            phonePassword.setHint(KNPlatformResource.getInstance().getString(
                    activity, "k9_phone_password_edit_hint"));
            phonePassword.setHintTextColor(UIUtils.HINT_COLOR);
            phonePassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            phonePassword
                    .setTransformationMethod(new PasswordTransformationMethod());
            linearLayout.addView(phonePassword, passwordLparas);

            RelativeLayout.LayoutParams phoneErrorLparas = new RelativeLayout.LayoutParams(
                    params_layout_width, params_error_height);
            phoneErrorLparas.topMargin = (int) (190 * scale_h);
            phoneErrorLparas.leftMargin = 0;
            // Red error line, 140 scaled units high. It spans the full panel width from the left
            // edge.
            phoneError = new TextView(activity);
            phoneError.setMinLines(1);
            phoneError.setTextColor(Color.RED);
            phoneError.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    email_text_size_small);
            phoneError.setPadding(params_layout_padding, params_layout_padding,
                    params_layout_padding, 0);

            linearLayout.addView(phoneError, phoneErrorLparas);
            // The countdown starts when the page is built, not when the page is first shown.
            cdt.countDown();

            RelativeLayout.LayoutParams okButtonLParas = new RelativeLayout.LayoutParams(
                    params_button_width, params_button_height);
            okButtonLParas.leftMargin = (int) (20 * scale_w);
            // The done button sits 100 scaled units above the panel bottom. Portrait at scale_h 1:
            // 996 - 100 = 896.
            okButtonLParas.topMargin = (int) (params_layout_height - (100 * scale_h));
            TextView okButton = new TextView(activity);
            CharSequence done_text = KNPlatformResource.getInstance().getString(activity, "k9_reset_email_done_button");
            Spannable sbr_ = new SpannableString(done_text);
            sbr_.setSpan(new StyleSpan(Typeface.BOLD), 0, done_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            okButton.setText(sbr_);
            okButton.setGravity(Gravity.CENTER);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    email_text_size_large);
            okButton.setTextColor(Color.WHITE);
            okButton.setBackgroundDrawable(UIUtils.getGreenButton(activity,
                    params_button_width, params_button_height));
            // Done only finishes the activity. It sends nothing from the code or password fields.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activity.finish();
                }
            });
            linearLayout.addView(okButton, okButtonLParas);

            verifyMainLayout.addView(linearLayout, linearLayoutParas);
            // The flipper shows its first child by default, so a page added after others is
            // reached through showNext.
            mViewFlipper.addView(verifyMainLayout, verifyLparas);
        } // end verifyView == null

    }// end buildVerifyView

    /**
     * Set in the constructor from VariableManager. It chooses texts and widgets in both build
     * methods.
     */
    private boolean isWeakAccount;
    /**
     * Checks the email and password, then sends a bind request with the stored user id and login
     * token. Results come back asynchronously on the Volley listeners, which hide the progress
     * dialog and then act on the "status" object in the reply.
     */
    public void bindAccount() {
        String uname = username.getText().toString();
        // An invalid email shows a toast and stops before the progress dialog is shown, so no hide
        // message is needed on this path.
        if (!TextChecker.isEmail(uname)) {
            Toast.makeText(
                    activity,
                    KNPlatformResource
                            .getInstance()
                            .getString(activity,
                                    "k9_reset_account_invalid_username"),
                    Toast.LENGTH_LONG).show();
            
            return;
        }
        
        String passw = password.getText().toString();
        // Passwords shorter than 6 characters are rejected. For example "abc12" has 5 and is
        // refused, while "abc123" passes.
        if (passw.length() < 6) {
            Toast.makeText(
                    activity,
                    KNPlatformResource
                            .getInstance()
                            .getString(activity,
                                    "k9_reset_account_invalid_password"),
                    Toast.LENGTH_LONG).show();
           
            return;
        }
        
        // The bind model is filled with basic parameters, the email, the password, the uid and the
        // token. Its toUrl gives the request URL.
        final AccountBindEditModel model = new AccountBindEditModel();


        model.setBasicParams();
        // An empty string is sent when no user id or token has been stored.
        String id = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity,
                "login_token", "");
        model.setEmail(username.getText().toString());
        model.setPassword(password.getText().toString());
        model.setUid(id);
        model.setToken(token);


        // The show message is sent before the request is queued, and each listener below sends the
        // matching hide message.
        handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);// loading

        // One request queue shared across the app, taken with the application context so it is not
        // tied to this activity.
        RequestQueue queue = SharedRequestQueue.get(activity
                .getApplicationContext());

        // Network or HTTP failure: hide the dialog, then show the generic request-error dialog.
        Response.ErrorListener errlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {

                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);

                CommonDialog.onRequsetError(activity);
                response.printStackTrace();

            }
        };

        // The params map stays empty. All data travels in the URL from the model.
        Map<String, String> paramsMap = new HashMap<String, String>();

        CustomVolleyRequest jsobjRequest = new CustomVolleyRequest(
                model.toUrl(), paramsMap,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    	// The dialog is hidden first on every reply, whatever the content.
                    	handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                        KLog.d(TAG, response.toString());

                        // A reply without a "status" key is ignored after the dialog is hidden.
                        if (response.has("status")) {

                            JSONObject status = response.optJSONObject("status");
                            // optInt gives 0 when "error" is missing, which then falls into the
                            // success check below.
                            final int errorcode = status.optInt("error");
                            // Error codes 1 to 19 show the server message, and closing the dialog
                            // logs the user out through LoginController.
                            if (errorcode > 0 && errorcode < 20)
                            {
                                String msg = status.optString("msg");
                               CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
                            } else if (status.has("error")
                                    && status.has("msg")) {

                                // 绑定成功
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nick = status.optString("nickname");
                                    int sex = Integer.valueOf(status
                                            .optString("sex"));
                                    String thumb = status.optString("thumb");
                                    // The thumbnail URL is parsed and percent-decoded before it is
                                    // saved under "thumb".
                                    Uri thumb_ = Uri.parse(thumb);
                                    thumb = Uri.decode(thumb_.toString());
                                    PreferenceUtils.saveString(activity,
                                            "nickname", nick);
                                    PreferenceUtils.saveString(activity,
                                            "thumb", thumb);
                                    // The saved pid is the twitterPid constant from
                                    // KNInitConfiguration, not a value from the reply.
                                    PreferenceUtils.saveString(activity,
                                            "pid",
                                            KNInitConfiguration.twitterPid);
                                    VariableManager.getInstance()
                                            .setUserId(uid);
                                    VariableManager.getInstance().setNickname(
                                            nick);
                                    // The account is marked as no longer weak, so views built
                                    // later show the change-email layout.
                                    VariableManager.getInstance().setWeakAccount(false);
                                  
                                    // 数据分析统计-----更改/绑定邮箱
                                    LYPlatformAnalytics.onEvent(activity, "update_email", null);
                                    
                                    // 移除弱账号
                                    SdcardHelper.removeWeakAccount(activity);

                                    Toast.makeText(
                                            activity,
                                            KNPlatformResource
                                                    .getInstance()
                                                    .getString(
                                                            activity,
                                                            "k9_bind_account_succeed_text"),
                                            Toast.LENGTH_LONG)
                                            .show();
                                    Intent i = new Intent();
                                    i.putExtra(
                                            "account",
                                            username.getText()
                                                    .toString());
                                    // The activity is finished first, and then
                                    // Dashboard.launchUserProfile opens the profile.
                                    activity
                                            .finish();
                                    // 返回个人中心
                                    Dashboard.launchUserProfile();
                                } else {
                                    // Any other code, for example a negative one or one of 20 or
                                    // above, shows the server message. An empty string is passed
                                    // when msg is empty.
                                    String msg = status.optString("msg");
                                   CommonDialog.onErrorCode(activity, TextUtils.isEmpty(msg)? "" : msg);
                                }

                            }
                        }

                    }
                }, errlistener );

        // Queuing the request starts it. Both callbacks run later, after this method has returned.
        queue.add(jsobjRequest);

    }


    /**
     * Must be called once before getFrameBound and before either request method. It builds the
     * account views and nests frameBound_ in a ScrollView inside frameBound.
     */
    public void createView() {
        RelativeLayout.LayoutParams fparas = new RelativeLayout.LayoutParams(
                width_, height_);
        frameBound = new RelativeLayout(activity);
        frameBound.setLayoutParams(fparas);

        frameBound_ = new RelativeLayout(activity);
        // In landscape the inner container wraps its content height so the ScrollView can scroll.
        // In portrait it is fixed to the content height.
        RelativeLayout.LayoutParams frameBound_params = isLandscape ? new RelativeLayout.LayoutParams(width_,
                    LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(
                    width_, height_);
        frameBound_.setLayoutParams(frameBound_params);

        
        
        // Account views go in before the flipper, so the flipper is the last child of frameBound_
        // and is drawn above them.
        buildAccountView();
        LayoutParams accountViewParams = new LayoutParams(
                width_, isLandscape ? LayoutParams.WRAP_CONTENT : height_);
        frameBound_.addView(mViewFlipper, accountViewParams);

        LayoutParams tempparams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // The ScrollView fills frameBound and holds frameBound_ as its single child, as ScrollView
        // allows only one.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(tempparams);
        scrollView.addView(frameBound_);
        frameBound.addView(scrollView);
    }

    /**
     * Returns null until createView has run.
     */
    public RelativeLayout getFrameBound() {
        return frameBound;
    }
    
    /**
     * Same checks and request pattern as bindAccount, but with the edit model. Its reply is read
     * from top-level "error" and "msg" instead of a nested "status" object.
     */
    public void resetEmail() {
    	String uname = username.getText().toString();
    	 if (!TextChecker.isEmail(uname)) {
    		 Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_username"), Toast.LENGTH_LONG).show();
    		 return;
    	 }
    		
    	 String passw = password.getText().toString();
         if (passw.length() < 6) {
        	 Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_password"), Toast.LENGTH_LONG).show();
        	 return;
         }
         
    	
        // The email-change model is filled the same way as the bind model: basic params, email,
        // password, stored uid and token.
        final AccountEditModel model = new AccountEditModel();

        model.setBasicParams();
        
        String id = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity,
                "login_token", "");
        model.setEmail(username.getText().toString());
        model.setPassword(password.getText().toString());
        model.setUid(id);
        model.setToken(token);

        // The show message here is paired with the hide messages in both listeners below.
        handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);// loading

        RequestQueue queue = SharedRequestQueue.get(activity
                .getApplicationContext());

        Response.ErrorListener errlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {

                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);

                CommonDialog.onRequsetError(activity);
                response.printStackTrace();

            }
        };

        Map<String, String> paramsMap = new HashMap<String, String>();

        CustomVolleyRequest jsobjRequest = new CustomVolleyRequest(
                model.toUrl(), paramsMap,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    	handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                        KLog.d(TAG, response.toString());

                        // A reply with no top-level "error" key is treated as malformed and shows
                        // the server-error dialog.
                        if (!response.has("error")) {
                        	// 接口返回json数据错误
                        	CommonDialog.onServerError(activity);
                        } else {
                            final int errorcode = response.optInt("error");
                            // Codes 1 to 19 give the same logout-on-dismiss dialog as in
                            // bindAccount.
                            if (errorcode > 0 && errorcode < 20)
                            {
                                String msg = response.optString("msg");
                               CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
                            } else {
                            	
                            	String msg = response.optString("msg");
                            	// Only code 0 counts as success. Every other code outside 1 to 19
                            	// goes to the default branch.
                            	switch (errorcode) {
								case 0:
									// 数据分析统计-----更改/绑定邮箱
									LYPlatformAnalytics.onEvent(activity, "update_email", null);
									// On success the activity refreshes the profile. This method
									// stores no user data itself.
									activity.updateProfile();
									break;

								default:
									// An empty message is passed as "" to the error dialog.
									CommonDialog.onErrorCode(activity, TextUtils.isEmpty(msg)? "" : msg);
									break;
								}
                            	
                            }
                            
                        }  
                        

                    }
                }, errlistener );

        // Queued on the same shared queue as bindAccount, and answered asynchronously.
        queue.add(jsobjRequest);
        
    }

}
