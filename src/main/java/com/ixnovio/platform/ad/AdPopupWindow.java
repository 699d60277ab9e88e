/*
 * Shows one ad bitmap as a full-width strip in a PopupWindow: at the top of the visible frame for
 * position 1, or at the bottom of the display for position 2. The constructor records the
 * activity, bitmap, app id and position and reads the display size once. show builds the image and
 * a close button on the right inside a RelativeLayout, then opens the popup; it does nothing while
 * a popup is already on screen. Tapping the image hands the app id to
 * AppHelper.launchGooglePlayStore. The close button calls dismiss, which closes the popup without
 * recycling the bitmap.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * <b>广告弹出窗口</b><br>
 * 
 * <p>
 * 此窗口为广告弹出窗口，可屏幕顶部或底部弹出，弹出时遮住游戏部分界面，不弹出时不遮挡游戏界面和手势
 * </p>
 */
public class AdPopupWindow {
    private Activity activity;
    private Bitmap bitmap;
    private PopupWindow adWindow;
    private String appid;
    private int position;
    private int width_ = 0;
    private int height_ = 0;
    /**
     * True when the display was wider than tall at construction; it only affects the close
     * button's size.
     */
    private boolean isLandscape;
    
    public AdPopupWindow(Activity activity, Bitmap bitmap, String appid, int position) {    
        this.activity = activity;
        this.bitmap = bitmap;
        this.appid = appid;
        this.position = position;
        // The size is read once here, so show does not see a later rotation.
        calculateSize();
    }
    
    /**
     * 计算屏幕宽度和高度，并判断是否横屏
     */
    private void calculateSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width_= dm.widthPixels;
        height_ = dm.heightPixels;
        isLandscape = width_ > height_;
    };
    
    /**
     * 关闭弹出广告
     */
    public void dismiss() {
        // Does nothing before show, or after the popup has already closed.
        if (adWindow != null && adWindow.isShowing()) {
            adWindow.dismiss();
        }  
    }
    
    /**
     * 展示弹出框
     */
    public void show() {
        // A popup already on screen is left alone; one that was dismissed is rebuilt from scratch
        // on the next call.
        if (adWindow != null && adWindow.isShowing()) {

        } else {
            // 根据竖屏高度比例320 x 50
            int heightProportion = 5;
            // The strip height below is width * 5 / 32, a 320x50 ratio; a 720-pixel width gives a
            // 112-pixel strip.
            int widthProportion = 32;
            // 弹出广告高度
            int adHeight = (int)(width_ * heightProportion / (float)widthProportion);
            // 广告关闭按钮的大小，屏幕越大按钮越大
            int closeBtnW = 0;
            // The close button is a fifteenth of the width in landscape and a tenth in portrait:
            // 85 pixels at 1280 landscape, 72 at 720 portrait.
            if (isLandscape) {
                closeBtnW = (int)(width_ / 15F);
            } else {
                closeBtnW = (int)(width_ / 10F);
            }
            int closeBtnH = closeBtnW;
            // 广告关闭按钮右边的位置
            int closeBtnRightMargin = (int)(width_ / 60F);
            // 包含广告图片和叉叉按钮的布局容器
            RelativeLayout containerLayout = new RelativeLayout(activity);
            // The image spans the whole strip, so the bitmap is stretched to width x strip height.
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(width_
                    , adHeight);
            containerLp.leftMargin = 0;
            containerLp.topMargin = 0;
            ImageView adImageView = new ImageView(activity);
            adImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            containerLayout.addView(adImageView, containerLp);
            
            // 关闭按钮
            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                    closeBtnW, closeBtnH);
            // Right-aligns the button; for width 720, button 72 and inset (int)(720 / 60) = 12,
            // the left margin is 720 - 72 - 12 = 636.
            closeLayoutParams.leftMargin = width_ - closeBtnW - closeBtnRightMargin;
            // Centres the button vertically in the strip: (112 - 72) / 2 = 20.
            closeLayoutParams.topMargin = (int)((adHeight - closeBtnW) / 2F);
            Integer[] closeButtonImages = new Integer[] {
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_btn"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity,
                            "k9_xp_close_pressed_btn"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity,
                            "k9_xp_close_pressed_btn") };
            StateListDrawable closeSLD = new StatefulView(activity).setbg(closeButtonImages,
                    closeBtnW, closeBtnH);
            
            ImageView closeBtnImageView = new ImageView(activity);
            closeBtnImageView.setBackgroundDrawable(closeSLD);
            
            // 设置图片和关闭按钮监听
            adImageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The popup stays open after the tap.
                    AppHelper.launchGooglePlayStore(activity, appid);
                    
                }
                
            });
            closeBtnImageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismiss();
                    
                }
                
            });
            containerLayout.addView(closeBtnImageView, closeLayoutParams);
           
            // 获取窗口信息 
            Rect rect = new Rect(); 
            View decorview = activity.getWindow().getDecorView(); 
            decorview.getWindowVisibleDisplayFrame(rect); 
            // Top of the visible frame, which sits below the status bar when one is shown; this is
            // the y offset for position 1.
            int top = rect.top;
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Display height used for the bottom placement; with height 1280 and strip 112,
            // position 2 opens at y = 1168.
            int height = display.getHeight();
            // Positions other than 1 and 2 create no popup and leave adWindow unchanged.
            if (position == 1) {      
                adWindow = new PopupWindow(containerLayout, width_, adHeight);
                adWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, top);
            } else if (position == 2) {
                adWindow = new PopupWindow(containerLayout, width_, adHeight);
                adWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, height - adHeight);
            }
       }
    }
}
