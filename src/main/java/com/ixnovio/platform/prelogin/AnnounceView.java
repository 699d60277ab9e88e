/*
 * Builds an announcement panel of a given pixel size as a RelativeLayout holding a title bar, a
 * single-row ListView with the title and content, and a bottom button row. Positions scale from a
 * 1136x640 landscape or 640x1136 portrait design. The caller constructs the view, calls
 * createView, then adds getFrameBound with getParams to its own layout; both getters return null
 * before createView. With isSkip, a Next button continues via PreLoginController; otherwise there
 * is only a Close button. Both Finish and Close end the activity and fire the FINISH callback.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class AnnounceView {

	private Activity context;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private int width;
	private int height;
	/**
	 * Ratio of screen size to design size, applied to every layout value in design units.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	private RelativeLayout rootBound;
	/**
	 * Chooses the two-button row (Finish and Next) over the single Close button.
	 */
	private boolean isSkip;
	private String title;
	private String content;
	private ListView updateTextList;
	private Handler handler;
	
	/**
	 * calculateSize only sets the scales and orientation, so running it before width and height
	 * are assigned does not matter.
	 */
	public AnnounceView(Activity act,Handler handler,boolean isSkip,String title,String content,int width,int height){
		context = act;
		calculateSize(context);
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.isSkip = isSkip;
		this.title = title;
		this.content = content;
	}
	
	public void calculateSize(Activity act) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		act.getWindowManager()
		.getDefaultDisplay().getMetrics(dMetrics);

		// A square screen counts as portrait.
		isLandscape = dMetrics.heightPixels < dMetrics.widthPixels ? true : false;
		// 1136 640 1280 720
		// 640 1136 720 1280
		int displayW = dMetrics.widthPixels;
		int displayH = dMetrics.heightPixels;
		
		// Example: a 1280x720 landscape screen gives scale_w = 1280/1136 ≈ 1.127 and scale_h =
		// 720/640 = 1.125.
		scale_w = isLandscape ? displayW/1136.0f : displayW/640.0f;
		scale_h = isLandscape ? displayH/640.0f : displayH/1136.0f;

	}
	
	/**
	 * The three sections are positioned with absolute margins. The content starts at 120*scale_h,
	 * below the title bar, and ends at height - 135*scale_h, exactly where the button row begins.
	 */
	public void createView(final boolean async_login) {
		//Init frame bound
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width,height);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, 
				true, 
				true, 
				true, 
				10.0f, 
				KNInitConfiguration.bgColor, 
				KNInitConfiguration.bgColor, 
				UIUtils.STROKE_WIDTH));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		
		//Add title
		addTitleBar();
			
		
		//Add content
		addContent();
			
			
		//Add buttons
		addButtons(async_login);

	}
	
	public void addTitleBar(){
		int width = this.width;
		// The title bar spans the full panel width and is 120 design units tall, matching the
		// content's top margin.
		int height = (int)(120 * scale_h);
		int titleHeight = (int)(60 * scale_h);
		int titleWidth = (int)(titleHeight*19/6.0f);
		int marginLeft = (int)(171*scale_h);
		int marginBottom = (int)(34*scale_h);
		RelativeLayout titleBound = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
		
			TextView titleView =  new TextView(context);
			titleView.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_title"));
			titleView.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
			// Text size is given in raw pixels scaled by the height ratio, so it follows the
			// screen rather than the user's font setting.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.LARGE_TEXT_SIZE*scale_h);
			TextPaint tp = titleView.getPaint(); 
			tp.setFakeBoldText(true); 

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.leftMargin = (int)(47*scale_w);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			titleBound.addView(titleView, textParams);
		
		frameBound.addView(titleBound,params);
	}
	
	public void addContent(){
		// Leaves a 35-unit margin on each side. The height subtracts the 120-unit title and the
		// 135-unit button area, so 120 + (height - 255) = height - 135.
		int width = (int)(this.width - 70*scale_w);
		int height = (int)(this.height - 255*scale_h);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.topMargin = (int)(120*scale_h);
		params.leftMargin = (int)(35*scale_w);
		
		updateTextList = new ListView(this.context);
		RelativeLayout updateTextEmpty = new RelativeLayout(this.context);
		updateTextEmpty.setLayoutParams(new AbsListView.LayoutParams(width, (int)(20*scale_h)));
		updateTextEmpty.setLayoutParams(new AbsListView.LayoutParams(width, (int)(20*scale_h)));
		UpdateModel model = new UpdateModel();
		model.setText(content);
		model.setTitle(title);
		List<UpdateModel> list = new ArrayList<UpdateModel>();
		list.add(model);
		// The adapter gets the content area's size and scales so it can lay out the single row to
		// fit.
		UpdateAdapter adapter = new UpdateAdapter(context, list, isLandscape,width,height,scale_w,scale_h);
		updateTextList.setAdapter(adapter);
		// A transparent divider and selector, with no scroll bars, keep the one-row list from
		// showing any list styling.
		updateTextList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setDividerHeight(0);
		updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setVerticalScrollBarEnabled(false);
		updateTextList.setHorizontalScrollBarEnabled(false);
		
		frameBound.addView(updateTextList, params);
	}
	
	public void addButtons(final boolean async_login){
		int width = this.width;
		int height = (int)(120 * scale_h);
		int MARGIN_TOP = (int)(15*scale_h);
		int MARGIN_DOWN = isLandscape ? (int)(39*scale_h) : (int)(39*scale_w);
		if(isSkip){
			
			
			RelativeLayout main_content = new RelativeLayout(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
			params.leftMargin = 0;
			// The row starts 135 units above the bottom and is 120 tall, so it ends 15 units above
			// the panel edge.
			params.topMargin = (int)(this.height - 135*scale_h);
			
			// Outer margins of 35+35 and a 15-unit gap make 85. Example: width 1000 with scale 1
			// gives (1000-85)/2 = 457. Next then starts at 457+50 = 507 = 35+457+15.
			int buttonWidth = (int)((this.width - 85*scale_w)/2);
			int buttonHeight = (int)(80*scale_h);
			RelativeLayout.LayoutParams finishButtonParams= new RelativeLayout.LayoutParams(
					buttonWidth,
					buttonHeight);
			finishButtonParams.leftMargin = (int) (35*scale_w);
			finishButtonParams.topMargin = MARGIN_TOP;
			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,	UIUtils.LARGE_TEXT_SIZE*scale_h);
			TextPaint tp = finishButton.getPaint(); 
			tp.setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(
					finishButton, 
					isLandscape, 
					scale_w, 
					scale_h, 
					UIUtils.BUTTON_RADIUS_LARGE, 
					UIUtils.BUTTON_RADIUS_SMALL, 
					UIUtils.SEND_BG_COLOR, 
					UIUtils.BUTTON_STROKE_LARGE, 
					UIUtils.BUTTON_STROKE_SMALL);
			
			main_content.addView(finishButton, finishButtonParams);
			
			RelativeLayout.LayoutParams nextButtonParams= new RelativeLayout.LayoutParams(
					buttonWidth,
					buttonHeight);
			nextButtonParams.leftMargin = (int) (buttonWidth+50*scale_w);
			nextButtonParams.topMargin = MARGIN_TOP;
			CustomButton nextButton = new CustomButton(context);
			nextButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_next_button"));
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,	UIUtils.LARGE_TEXT_SIZE*scale_h);
			TextPaint tp_next = nextButton.getPaint(); 
			tp_next.setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(
					nextButton, 
					isLandscape, 
					scale_w, 
					scale_h, 
					UIUtils.BUTTON_RADIUS_LARGE, 
					UIUtils.BUTTON_RADIUS_SMALL, 
					UIUtils.CONNECT_LATER_BG_COLOR, 
					UIUtils.BUTTON_STROKE_LARGE, 
					UIUtils.BUTTON_STROKE_SMALL);
			
			main_content.addView(nextButton, nextButtonParams);
			
			frameBound.addView(main_content,params);
			
			nextButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					// Message 0 goes to the handler only for async login, and before
					// dispatchUpdate runs.
					if(async_login){
						handler.sendEmptyMessage(0);
					}
					PreLoginController.getInstance().dispatchUpdate(async_login);
				}
			});
			
			finishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The host activity is finished first; the game is told through the FINISH
					// callback only if one is registered.
					context.finish();
					KNPlatformListener.PlatformCallback callback = 
							KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if (null != callback) {
						callback.finishGame();
					}
				}
			});
			
		}
		else{
			
			RelativeLayout main_content = new RelativeLayout(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
			params.leftMargin = 0;
			params.topMargin = (int)(this.height - 135*scale_h);
			
			// The single button takes the full width minus 35 units on each side, the same as the
			// content area.
			int buttonWidth = (int)(this.width-70*scale_w);
			int buttonHeight = (int)(80*scale_h);
			RelativeLayout.LayoutParams retryButtonParams= new RelativeLayout.LayoutParams(
					buttonWidth,
					buttonHeight);
			retryButtonParams.leftMargin = (int)(35*scale_w);
			retryButtonParams.topMargin = MARGIN_TOP;
			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_close_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,	UIUtils.LARGE_TEXT_SIZE*scale_h);
			TextPaint tp = finishButton.getPaint(); 
			tp.setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(
					finishButton, 
					isLandscape, 
					scale_w, 
					scale_h, 
					UIUtils.BUTTON_RADIUS_LARGE, 
					UIUtils.BUTTON_RADIUS_SMALL, 
					UIUtils.CONNECT_LATER_BG_COLOR, 
					UIUtils.BUTTON_STROKE_LARGE, 
					UIUtils.BUTTON_STROKE_SMALL);
			
			main_content.addView(finishButton, retryButtonParams);
			frameBound.addView(main_content,params);
			
			finishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.finish();
					KNPlatformListener.PlatformCallback callback = 
							KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if (null != callback) {
						callback.finishGame();
					}
				}
			});
		}
			
	}
	
	
	/**
	 * Both this and getFrameBound stay null until createView has run.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
}
