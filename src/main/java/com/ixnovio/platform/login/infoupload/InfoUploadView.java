/*
 * Builds, in code, a square panel where the user picks an avatar, enters a nickname and chooses a
 * gender. calculateSize takes 15/16 of the shorter screen side, and every child is placed by
 * fractions of width_ and height_. The panel reads and writes the controller's shared model: it
 * prefills from it, the radio group sets gender, Next sets the nickname and calls uploadUserInfo,
 * and tapping the avatar starts editAvatar. The controller's model must be set before createView,
 * and the caller adds getFrameBound() with getParams() to its own layout afterward.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController.AvatarUpdateListener;
import com.ixnovio.platform.login.infoupload.InfoUploadModel.GENDER;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;

public class InfoUploadView {
    private static final String TAG = "InfoUploadView";
    private int screenWidth;
    private int width_ = 0;
    private int height_ = 0;
    /**
     * The panel's share of the shorter screen side.
     */
    private double MAX_FRAME_WIDTH_RATE = 15.0 / 16.0;
    private Activity context;
    private RelativeLayout frameBound;
    private RelativeLayout.LayoutParams frameBoundParams;
    private Handler handler;
    /**
     * Screen size divided by a 1136×640 reference (640×1136 in portrait); set only by
     * getDefaultWidth.
     */
    private float scale_w;
    private float scale_h;
    private ImageView profile;
    private EditText nameEdit;
    /**
     * Once true, changing the gender no longer swaps the picture to a default placeholder.
     */
    private boolean isAvatarSet;
    private boolean isLandscape;
    private CustomButton next;

    /**
     * The context must be an Activity; any other Context makes this cast throw ClassCastException.
     */
    public InfoUploadView(Context context2, Handler handler2) {
        context = (Activity) context2;
        handler = handler2;
    }

    private void addNextButton() {

        // Example with width_ = height_ = 600: the button is 530×80, placed at left 35 and top 600
        // − 80 − 35 = 485, so its bottom gap equals its left margin.
        int nextWidth = (int) (width_ * 53 / 60.0f);
        int nextHeight = (int) (height_ * 2 / 15.0f);
        int margin_top = height_ - nextHeight - (int) (height_ * 7 / 120.0f);
        int margin_left = (int) (width_ * 7 / 120.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nextWidth, nextHeight);
        params.topMargin = margin_top;
        params.leftMargin = margin_left;

        next = new CustomButton(context);
        next.setText(KNPlatformResource.getInstance().getString(context, "k9_next_button"));
        // The text size follows the vertical screen scale, so calculateSize must already have run.
        next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * (scale_h));
        next.getPaint().setFakeBoldText(true);
        UIUtils.setRoundCornerBackgroundDrawable(next, isLandscape, scale_w, scale_h,
                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR,
                UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

        frameBound.addView(next, params);
    }

    private void addTitleBar() {
        // Example at 600: the camera icon is 30×30, the avatar 130×130, and the border frame 130 +
        // 2 × STROKE_WIDTH on each side, placed at top 50 and left 35.
        int camera_width = (int) (width_ / 20.0f);
        int camera_height = (int) (height_ / 20.0f);
        int bound_width = (int) (width_ * 13 / 60.0f) + UIUtils.STROKE_WIDTH * 2;
        int bound_height = (int) (height_ * 13 / 60.0f) + UIUtils.STROKE_WIDTH * 2;
        int avatar_width = (int) (width_ * 130 / 600.0f);
        int avatar_height = (int) (height_ * 130 / 600.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bound_width,
                bound_height);
        params.topMargin = (int) (height_ / 12.0f);
        params.leftMargin = (int) (width_ * 7 / 120.0f);
        RelativeLayout frameBound_ = new RelativeLayout(context);
        frameBound_
                .setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false,
                        0, KNInitConfiguration.bgColor, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));

        RelativeLayout.LayoutParams avatar_params = new RelativeLayout.LayoutParams(avatar_width,
                avatar_height);
        // The avatar sits one stroke width inside the border. The camera icon's margins align its
        // bottom-right corner with the avatar's bottom-right corner.
        avatar_params.topMargin = params.topMargin + UIUtils.STROKE_WIDTH;
        avatar_params.leftMargin = params.leftMargin + UIUtils.STROKE_WIDTH;

        RelativeLayout.LayoutParams edit_params = new RelativeLayout.LayoutParams(camera_width,
                camera_height);
        edit_params.topMargin = params.topMargin + avatar_height + UIUtils.STROKE_WIDTH
                - camera_height;
        edit_params.leftMargin = params.leftMargin + avatar_width + UIUtils.STROKE_WIDTH
                - camera_width;

        profile = new ImageView(context);

        // A null or OTHER gender uses the neutral placeholder.
        String default_pic_id = null;
        InfoUploadModel model = InfoUploadController.getInstance().getModel();
        if (model.getGender() != null) {
            if (model.getGender() == GENDER.MALE) {
                default_pic_id = "k9_avatar_male_pic";
            } else if (model.getGender() == GENDER.FEMALE) {
                default_pic_id = "k9_avatar_female_pic";
            } else {
                default_pic_id = "k9_avatar_na_pic";
            }
        } else {
            default_pic_id = "k9_avatar_na_pic";
        }
        KLog.d(TAG, model.getAvatarUrl() + "===");
        // When the model has an avatar URL, the image loads asynchronously through Volley's
        // ImageLoader and the shared LRU cache. The gender placeholder id is passed to
        // CustomImageListener.
        if (model.getAvatarUrl() != null) {
            new ImageLoader(SharedRequestQueue.get(context), LruImageCache.getInstance())
                    .get(model.getAvatarUrl(), new CustomImageListener(profile,
                    KNPlatformResource.getInstance().getDrawableResourceId(context, default_pic_id),
                    KNPlatformResource.getInstance().getDrawableResourceId(context, default_pic_id),
                    1));
        } else {
            profile.setImageResource((KNPlatformResource.getInstance().getDrawableResourceId(
                    context, default_pic_id)));
        }

        ImageView camera = new ImageView(context);
        camera.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context,
                "k9_avatar_camera"));
        // A RelativeLayout draws its children in the order they are added, so the camera icon
        // appears over the avatar and both appear over the frame.
        frameBound.addView(frameBound_, params);
        frameBound.addView(profile, avatar_params);
        frameBound.addView(camera, edit_params);

    }

    private void buildInfoUploadView() {
        // A non-empty avatar URL counts as a set avatar, so gender choices leave the loaded
        // picture alone.
        if (InfoUploadController.getInstance().getModel() != null
                && !TextUtils.isEmpty(InfoUploadController.getInstance().getModel().getAvatarUrl())) {
            isAvatarSet = true;
        }

        // name text
        int name_text_width = (int) (width_ * 53 / 60.0f);
        int name_text_height = (int) (height_ * 2 / 15.0f);
        int tips_width = (int) (width_ * 144 / 600.0f);
        int tips_height = (int) (height_ * 2 / 15.0f);
        int txt_height = (int) (height_ * 3 / 20.0f); // 单选按钮宽高
        int text_size = (int) (height_ / 20.0f);
        RelativeLayout.LayoutParams name_text_params = new RelativeLayout.LayoutParams(
                name_text_width, name_text_height);
        name_text_params.topMargin = (int) (height_ * 23 / 60.0f);
        name_text_params.leftMargin = (int) (width_ * 7 / 120.0f);
        LinearLayout name_text_layout = new LinearLayout(context);
        name_text_layout.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true,
                true, 10, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
        name_text_layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView tips = new TextView(context);
        tips.setBackgroundColor(0);
        tips.setWidth(tips_width);
        tips.setHeight(tips_height);
        tips.setText(KNPlatformResource.getInstance().getString(context,
                "k9_info_upload_name_text"));
        tips.setTextColor(UIUtils.BG_WHITE);
        tips.setGravity(Gravity.CENTER);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        nameEdit = new EditText(context);
        nameEdit.setWidth(name_text_width - tips_width);
        nameEdit.setHeight(name_text_height);
        if (!TextUtils.isEmpty(InfoUploadController.getInstance().getModel().getNickname())) {
            nameEdit.setText(InfoUploadController.getInstance().getModel().getNickname());
        }
        nameEdit.setBackgroundColor(0);
        nameEdit.setTextColor(UIUtils.BG_WHITE);
        nameEdit.setGravity(Gravity.CENTER_VERTICAL);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        nameEdit.setSingleLine();
        // The hint shows the nickname from VariableManager, or nothing when that is null.
        nameEdit.setHint(VariableManager.getInstance().getNickname() == null ? "" : VariableManager
                .getInstance().getNickname());
        nameEdit.setHintTextColor(UIUtils.HINT_COLOR);
        nameEdit.setPadding(0, 0, 0, 0);
        name_text_layout.addView(tips);
        name_text_layout.addView(nameEdit);

        // radio button
        RelativeLayout.LayoutParams button_params = new RelativeLayout.LayoutParams(name_text_width,
                txt_height);
        button_params.leftMargin = (int) (width_ * 7 / 120.0f);
        button_params.topMargin = (int) (height_ * 8 / 15.0f);
        // Each check sets the model's gender and, while no avatar is set, the matching
        // placeholder: id 1 is MALE, 2 is FEMALE, and any other id is OTHER.
        CustomRadioGroup group = new CustomRadioGroup(context, name_text_width, txt_height, true) {
            @Override
            public void setCheckedButton(int id) {
                super.setCheckedButton(id);
                GENDER gender = null;
                switch (id) {
                case 1:
                    gender = GENDER.MALE;
                    if (!isAvatarSet) {
                        profile.setImageResource((KNPlatformResource.getInstance()
                                .getDrawableResourceId(InfoUploadView.this.context, "k9_avatar_male_pic")));
                    }
                    break;
                case 2:
                    gender = GENDER.FEMALE;
                    if (!isAvatarSet) {
                        profile.setImageResource((KNPlatformResource.getInstance()
                                .getDrawableResourceId(InfoUploadView.this.context, "k9_avatar_female_pic")));
                    }
                    break;
                default:
                    gender = GENDER.OTHER;
                    if (!isAvatarSet) {
                        profile.setImageResource((KNPlatformResource.getInstance()
                                .getDrawableResourceId(InfoUploadView.this.context, "k9_avatar_na_pic")));
                    }
                    break;
                }

                InfoUploadController.getInstance().getModel().setGender(gender);
            }
        };
        // The initial check uses the ordinal, which matches the ids above. A null gender checks 0,
        // which writes OTHER, so after createView the model's gender is never null.
        if (InfoUploadController.getInstance().getModel().getGender() != null) {
            group.setCheckedButton(InfoUploadController.getInstance().getModel().getGender()
                    .ordinal());
        } else {
            group.setCheckedButton(0);
        }
        frameBound.addView(name_text_layout, name_text_params);
        frameBound.addView(group, button_params);
    }

    private void calculateSize() {
        // Computed only once; the panel stays square because the height copies the width.
        if (width_ == 0) {

            width_ = getDefaultWidth();
            height_ = width_;
        }
    }

    public void createView() {

        calculateSize();

        frameBound = new RelativeLayout(context);

        frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
        frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor,
                UIUtils.STROKE_WIDTH));

        // Status-bar height is subtracted only when the window is not fullscreen, taken from the
        // top of the visible display frame.
        boolean isFullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        int statusBarHeight = 0;// 状态栏高度
        if (!isFullScreen) {
            Rect rect = new Rect();
            View view = context.getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }

        int margin_left = (int) (width_ / 20.0f);
        // The decor view must already be measured. Otherwise its measured height is 0 and the top
        // margin comes out negative.
        int margin_top = (context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;
        frameBoundParams.leftMargin = margin_left;
        frameBoundParams.topMargin = margin_top;

        // addTitleBar must run before buildInfoUploadView, because the initial radio check writes
        // to profile. addNextButton must run before the click listener is set, because the
        // listener is set on next.
        addTitleBar();
        addNextButton();
        buildInfoUploadView();

        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty nickname does nothing; no upload is sent.
                if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                    InfoUploadController.getInstance()
                            .getModel()
                            .setNickname(
                                    nameEdit.getText().toString());
                    InfoUploadController.getInstance().uploadUserInfo(context, handler, false);
                }
            }
        });

        profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The size passed is 13/60 of the width, the same as the avatar view. Cropping is
                // requested, and the listener marks the avatar as set so later gender changes keep
                // it.
                InfoUploadController.getInstance().editAvatar(context, profile,
                        (int) (width_ * 13 / 60.0f), true, new AvatarUpdateListener() {
                            @Override
                            public void onAvatarUpdate(File file) {
                                isAvatarSet = true;
                            }
                        });
            }

        });
    }

    /**
     * Landscape means height below width; a square screen takes the portrait branch. Example
     * 1920×1080: shorter side 1080, scale_w ≈ 1.69, scale_h = 1.6875, and the result is (int)(1080
     * × 15/16) = 1012.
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
