/*
 * Shows one ad bitmap in a square dialog flagged full screen, with a close button in its top-right
 * corner. The constructor keeps the activity, bitmap and app id. onCreate sizes the square from
 * the shorter screen side through calculateSize and getDefaultWidth, builds a RelativeLayout
 * holding the image and the close button, and sets it as the content. Tapping the image hands the
 * app id to AppHelper.launchGooglePlayStore. The close button and the back key both go through
 * dismiss, which recycles the bitmap before closing, so the bitmap must not be drawn anywhere else
 * once the dialog has closed.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 广告层<br>
 */
public class AdDialog extends Dialog {
    /**
     * Side lengths of the ad square in pixels; 0 means not yet computed, which is what
     * calculateSize checks.
     */
    private int width_ = 0;
    private int height_ = 0;
    /**
     * Shorter of the display's two pixel dimensions, set as a side effect of getDefaultWidth.
     */
    private int screenWidth;
    private Activity activity;
    private Bitmap bitmap;
    private String appid;
    /**
     * Fraction of the shorter screen side taken by the square; 0.9375 of 720 gives 675 pixels.
     */
    private double MAX_FRAME_WIDTH_RATE = 0.9375; // 图片占屏幕的宽度比例
    
    public AdDialog(Activity activity, Bitmap bitmap, String appid) {
        // The dialog theme's resource id is looked up by its name through KNPlatformResource.
        super(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "Theme.CommonDialog"));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity = activity;
        this.bitmap = bitmap;
        this.appid = appid;
    }
    
    /**
     * 计算出广告层的宽度和高度
     */
    private void calculateSize() {
        // Computes only once, and height copies width, so the ad is always square.
        if (width_ == 0) {
            width_ = getDefaultWidth();
            height_ = width_;
        }
    }
    
    /**
     * 回收图片 并关闭广告层
     */
    @Override
    public void dismiss() {
        // The bitmap is recycled before super.dismiss, so this Bitmap object cannot be drawn
        // again; AdManager decodes a fresh bitmap each time it shows an ad.
        if (bitmap != null)
			bitmap.recycle();
        super.dismiss();
    }

    /**
     * 计算和设置默认的dialog宽度
     */
    public int getDefaultWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the smaller dimension so the square fits in either orientation; on a 1280x720
        // display the result is (int)(720 * 0.9375) = 675.
        screenWidth = (dm.heightPixels < dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
        int dialogWidth = (int)(screenWidth * MAX_FRAME_WIDTH_RATE);
        return dialogWidth;
    }
    
    @Override
    public void onBackPressed() {
        // Goes through dismiss so the bitmap is recycled, as it is for the close button.
        dismiss();
    }
    
    /**
     * 创建Dialog时启动
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calculateSize();
        // The close button is a tenth of the side and is inset a sixtieth of the side; for a 675
        // side that is a 67-pixel button set 11 pixels from the top and right.
        int closeBtnW = (int)(width_ / 10F);
        int closeBtnH = (int)(height_ / 10F);
        int closeBtnRightMargin = (int)(width_ / 60F);
        int closBntTopMargin = (int)(height_ / 60F);
        RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(width_, height_);
        adLp.leftMargin = (width_ / 15);
        // 获取当前窗口信息 保证dialog居中 和距左边和距顶部的margin值
        int flag = activity.getWindow().getAttributes().flags;
        // When the host activity is full screen, the status bar takes no room and its height
        // counts as zero.
        boolean isFullScreen = (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        Rect rect = new Rect();
        View view = activity.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = (isFullScreen ? 0 : rect.top);
        int margin = (int)(width_ / 20F);
        // Centres the square vertically in the decor view's measured height minus the status bar;
        // for height 1280, bar 50 and side 675 this is (1280 - 50 - 675) / 2 = 277.
        int topMargin = (activity.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;
        // The left margin ends up as a twentieth of the side, 33 pixels for a 675 side.
        adLp.leftMargin = margin;
        adLp.topMargin = topMargin;
        
        // 包含广告图片和叉叉按钮的布局容器
        RelativeLayout containerLayout = new RelativeLayout(activity);
        
        // 广告图片
        RelativeLayout.LayoutParams adImageLP = new RelativeLayout.LayoutParams(width_, height_);
        adImageLP.leftMargin = 0;
        adImageLP.topMargin = 0;
        ImageView adImageView = new ImageView(activity);
        // The bitmap is the view's background, so it is stretched to fill the side x side square.
        adImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        containerLayout.addView(adImageView, adImageLP);
        
        // 关闭按钮
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeBtnW, closeBtnH);
        // Right-aligns the button; for side 675, button 67 and inset 11, the left margin is 675 -
        // 67 - 11 = 597.
        closeLayoutParams.leftMargin = width_ - closeBtnW - closeBtnRightMargin;
        closeLayoutParams.topMargin = closBntTopMargin;
        // Three drawable ids for StatefulView.setbg: the normal image, then the pressed image
        // twice. setbg decides which state each one maps to.
        Integer[] closeButtonImages = new Integer[] { KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_btn"), 
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn"), 
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn") };
        StateListDrawable closeSLD = new StatefulView(activity).setbg(closeButtonImages, closeBtnW, closeBtnH);
        ImageView closeBtnImageView = new ImageView(activity);
        closeBtnImageView.setBackgroundDrawable(closeSLD);
        containerLayout.addView(closeBtnImageView, closeLayoutParams);
        
        // 设置图片和关闭按钮监听
        adImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hands the ad's app id to AppHelper.launchGooglePlayStore; the dialog stays open.
                AppHelper.launchGooglePlayStore(activity, appid);
            }
            
        });
        closeBtnImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
            
        });
       
        // 设置内容
        this.setContentView(containerLayout, adLp);
    }
}
