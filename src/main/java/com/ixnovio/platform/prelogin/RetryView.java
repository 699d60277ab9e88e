/*
 * Builds a rounded panel with a network-error notice and a tappable retry image, sized against a
 * 640 by 1136 design grid. The constructor measures the screen into scale factors, createView
 * makes the frame and fills it through addRetryView, and the caller then attaches getFrameBound
 * with getParams. A tap on the image sends message 1 to the supplied handler. addDivider and
 * addTitleBar also add to the frame, so they need createView to have run first.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class RetryView {
	
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;

	/**
	 * Multipliers from design units to pixels, set by calculateSize before any layout is built.
	 */
	private float scale_w;
	private float scale_h;		

	private Handler handler;
	
	private int width;
	
	private int height;
	
	private boolean isLandscape;
	
	private Activity context;

	public RetryView(Activity context, Handler handler, int width, int height){
		this.context = context;
		calculateSize(context);
		this.handler = handler;
		this.width = width;
		this.height = height;
	}
	
	public void addDivider(){
		// The line spans the width less 40 units with a 20-unit left margin, so it is centred
		// horizontally and sits at the lower edge of the 120-unit top band.
		int _width = (int) (width - scale_w*40);
		int _height = UIUtils.STROKE_WIDTH;
        LinearLayout l = new LinearLayout(this.context);
        RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(_width, _height);
        l.setBackgroundColor(UIUtils.LINE_COLOR);
        _params.topMargin = (int) (scale_h*120);
        _params.leftMargin = (int)(scale_w*20);
        frameBound.addView(l, _params);		
	}
	
	public void addRetryView(){
		
		// The square image is sized from the factor of the shorter screen side, so it keeps its
		// proportion in either orientation; the text size and paddings below follow the same rule.
		int retry_image_height = (isLandscape) ? (int)(scale_h*100) : (int)(scale_w*100); 
		int _width = width;
		// The notice starts 120 units down, and this height makes its bottom meet the image top:
		// with height 600, factor 1 and image 100 it spans 120 to 310, and the image top below is
		// (600+120-100)/2 = 310.
		int _height = (int)((this.height - retry_image_height) / 2.0f - scale_h*60);
		
		int _medium_text_size = (int)((isLandscape ? scale_h : scale_w) * UIUtils.MEDIUM_TEXT_SIZE);
		
		int padding_bottom = (isLandscape) ? (int)(scale_h*40) : (int)(scale_w*40);
		int padding_horizontal = (isLandscape) ? (int)(scale_h*40) : (int)(scale_w*40);
		
        ImageView imageView = new ImageView(this.context);
        Integer[] ids = {KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_retry_button"), 
        		KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_retry_button_pressed"), KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_retry_button_pressed")};
        StatefulView sv = new StatefulView(this.context);
        imageView.setBackgroundDrawable(sv.setbg(ids,retry_image_height,retry_image_height));
        
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(retry_image_height,retry_image_height);
        imageParams.leftMargin = (int) ((this.width - retry_image_height) / 2.0f );
        // Centres the image in the area under the 120-unit band at the top of the panel.
        imageParams.topMargin = (int) ((height+scale_h*120-retry_image_height)/2);
        frameBound.addView(imageView,imageParams);
        
        TextView notice = new TextView(this.context);
        notice.setText(KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_error"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, _medium_text_size);
        notice.setTextColor(UIUtils.TEXT_COLOR);
        
        // Bottom gravity pins the notice text just above the retry image.
        notice.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		notice.setPadding(padding_horizontal,0,padding_horizontal,padding_bottom);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(_width, _height);
        textViewParams.leftMargin = 0;
        textViewParams.topMargin = (int) (scale_h*120);
        frameBound.addView(notice,textViewParams);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only the message code is sent; the handler's owner decides what a retry does.
            	handler.sendEmptyMessage(1);
    		}
        }); 

	}
	
	
	public void addTitleBar(){		
		int _width = (isLandscape) ? (int)(scale_w*750) : (int)(scale_w*600); 
		int _height = (int)(scale_h*120);
		int _image_height=(int)(scale_h*60);
		// Keeps a 19:6 width-to-height ratio, so a 60-pixel-high image is 60*19/6 = 190 pixels
		// wide.
		int _image_width=(int)(_image_height*19/6f);
        RelativeLayout rlTitle  = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rlTitleParam = new RelativeLayout.LayoutParams(_width, _height);
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_page_bg"));

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(_image_width,_image_height);
        // Right-aligns the image 20 units in from the title bar's right edge.
        imageParams.leftMargin = (int) (_width-scale_w*20-_image_width);
        imageParams.topMargin = (int) (scale_h*40);
        rlTitle.addView(imageView,imageParams);


        frameBound.addView(rlTitle,rlTitleParam);

	}
	
	public void calculateSize(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		isLandscape =  (dm.heightPixels < dm.widthPixels) ;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Landscape maps the 1136-unit side to the width and portrait maps it to the height, so a
		// 1920 by 1080 landscape screen gives scale_w 1920/1136 ≈ 1.69 and scale_h 1080/640 =
		// 1.6875; a square screen counts as portrait.
		scale_w = (isLandscape) ? screenWidth/1136.0f : screenWidth/640.0f;
		scale_h = (isLandscape) ? screenHeight/640.0f : screenHeight/1136.0f;
	}
	
	public void createView(){
		frameBound = new RelativeLayout(this.context);
		frameBoundParams = new RelativeLayout.LayoutParams(width,height);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));		
		
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		addRetryView();
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	 
	
}
