/*
 * Builds a rounded panel announcing an app update, with a title bar holding a title and the app's
 * icon, a list showing the update text, and a button row at the bottom. The constructor measures
 * the screen into scale factors. createView then makes the frame and adds the title bar, content
 * and buttons in that order, each placed by absolute margins in the same frame. The update button
 * opens the store page for the app id. When the update is not forced, a second button continues
 * the login either directly or by sending message 0 to the handler.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class UpdateView {
	
	/**
	 * When true, the panel shows only the full-width update button and offers no way to continue
	 * without updating.
	 */
	private boolean isForce;
	
	/**
	 * The update notes, shown as the single entry of the list.
	 */
	private String text;

	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;

	private float scale_w;
	private float scale_h;		

	private Handler handler;
	
	private int width;
	
	private int height;
	
	private boolean isLandscape;
		
	private ListView updateTextList;

	private Activity context;

	/**
	 * The isAsyncLogin argument is not stored; createView receives it separately and hands it to
	 * addButtons.
	 */
	public UpdateView(Activity context, Handler handler, boolean isForce, String text, final int width, final int height, final boolean isAsyncLogin){
		this.context = context;
		this.handler = handler;
		calculateSize(context);
		this.width = width;
		this.height = height;
		this.isForce = isForce;
		this.text = text;
		
	}
	
	public void addButtons(final boolean isAsyncLogin){
		int _width = width;  
		// The row is 120 units high and starts 135 units above the panel bottom, which is exactly
		// where the list from addContent ends.
		int _height = (int)(scale_h*120);
		int _margin_left = (int)((isLandscape ? scale_h : scale_w)*39); 
		RelativeLayout rlButton = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams rlLoginButtonParams = new RelativeLayout.LayoutParams(_width,_height);
		rlLoginButtonParams.leftMargin = 0;
		rlLoginButtonParams.topMargin = (int)(height-(scale_h*135));
		CustomButton button;

		if(!isForce){
			// The two buttons split the width less 85 units, leaving 35 on each side and 15
			// between; with width 600 and scale_w 1 each is 257 wide, the first spans 35 to 292
			// and the second spans 307 to 564.
			int __width = (int) ((width - (scale_w*85)) / 2);
			int __height = (int)(scale_h*80);
	        RelativeLayout.LayoutParams signUpButtonParams = new RelativeLayout.LayoutParams(__width, __height);
	        signUpButtonParams.leftMargin =  (int)(scale_w*35);
	        signUpButtonParams.topMargin = (int)(scale_h*15);
	        button = new CustomButton(context);
	        button.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE*scale_h));
			button.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(button, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
	        rlButton.addView(button, signUpButtonParams);
	        
	        RelativeLayout.LayoutParams binderParams = new RelativeLayout.LayoutParams(__width, __height);
	        binderParams.leftMargin = (int)(__width + scale_w*50);
	        binderParams.topMargin = (int)(scale_h*15);
			CustomButton retryButton = new CustomButton(this.context);
	        retryButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
	        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE*scale_h));
	        retryButton.getPaint().setFakeBoldText(true);
	        UIUtils.setRoundCornerBackgroundDrawable(retryButton, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
	        rlButton.addView(retryButton, binderParams);
	        
	        frameBound.addView(rlButton, rlLoginButtonParams);
	        
	        // The second button, labelled with the cancel text, continues without updating.
	        retryButton.setOnClickListener(new View.OnClickListener() {
			            
				@Override
			    public void onClick(View v) { 
			        
					if(!isAsyncLogin){
						// The string resource named k9_autologin is read at click time and must
						// exist. When it is "1", the context must be a KNPlatformLoginActivity,
						// because the cast that dismisses its pre-login dialog fails otherwise.
						if("1".equals(context.getString(context.getResources().getIdentifier("k9_autologin", "string", context.getPackageName())))){
							((KNPlatformLoginActivity)context).preLoginDialog.dismiss();
						}
						// isAsyncLogin is always false in this branch.
						PreLoginController.getInstance().dispatchLogin(isAsyncLogin);
					}
					else{
						// In the async case only message code 0 is sent, and the handler's owner
						// decides what continuing means.
						handler.sendEmptyMessage(0);
					}
			    } 
			    
			});
		}
		else{
			// In forced mode a single button spans the width less 35 units on each side.
			int __width = (int) ((width - (scale_w*70)));
			int __height = (int)(scale_h*80);
	        RelativeLayout.LayoutParams signUpButtonParams = new RelativeLayout.LayoutParams(__width, __height);
	        signUpButtonParams.leftMargin =  (int)(scale_w*35);
	        signUpButtonParams.topMargin = (int)(scale_h*15);
	        button = new CustomButton(context);
	        button.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
	        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE*scale_h));
			button.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(button, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
	        rlButton.addView(button, signUpButtonParams);
	        
	        frameBound.addView(rlButton, rlLoginButtonParams);
		}
		
        // The listener is set after both branches, so the update button opens the store in either
        // mode.
        button.setOnClickListener(new View.OnClickListener() {
            
	        @Override
	        public void onClick(View v) {
	        	AppHelper.launchGooglePlayStore(context, VariableManager.getInstance().getAppId());
	        }
        });
	}
	
	public void addContent(){
		
		// The list sits below the 120-unit title band, 35 units from the left with a matching
		// right margin, and its height leaves 135 units at the bottom for the buttons.
		int list_width = (int)(width-(scale_w*70));
		int list_height = (int)(height-(scale_h*255));
		RelativeLayout.LayoutParams updateTextListParams = new RelativeLayout.LayoutParams(list_width, list_height);
        updateTextListParams.topMargin = (int)(120*scale_h);  
        updateTextListParams.leftMargin = (int)(scale_w*35);

        
        updateTextList = new ListView(this.context);
        
        RelativeLayout topPadding=new RelativeLayout(this.context);
        topPadding.setLayoutParams(new AbsListView.LayoutParams(list_width,(int)(20*scale_h)));
        
        RelativeLayout bottomPadding=new RelativeLayout(this.context);
        bottomPadding.setLayoutParams(new AbsListView.LayoutParams(list_width,(int)(20*scale_h)));

        // Only the text is set on this single model; the adapter uses its untitled layout whenever
        // getTitle is empty.
        UpdateModel model = new UpdateModel();
		
		model.setText(text);
		
		List<UpdateModel> models = new ArrayList<UpdateModel>();
		models.add(model);
				
		UpdateAdapter adapter = new UpdateAdapter(this.context, models, isLandscape, list_width, list_height, scale_w, scale_h);
        updateTextList.setAdapter(adapter);
        // The divider, selector and cache hint are transparent and the scrollbars are hidden, so
        // only the row's own rounded background shows.
        updateTextList.setDivider(new ColorDrawable(0));
        updateTextList.setDividerHeight(0);
        updateTextList.setCacheColorHint(0);
        updateTextList.setSelector(new ColorDrawable(0));
        updateTextList.setVerticalScrollBarEnabled(false);
        updateTextList.setHorizontalScrollBarEnabled(false);
        frameBound.addView(updateTextList, updateTextListParams);
	}

	
	public void addTitleBar(){
		int _width = width;
		int _height = (int)(120*scale_h);  
		int title_bottom_padding = (int) (scale_h*210);
		int icon_max_height = (int) (36*scale_h);
		// The icon is square, sized from the short-side factor, and right-aligned 35 units in from
		// the panel's right edge.
		int icon_width = (isLandscape) ? (int)(scale_h*80) : (int)(scale_w*80);
		
		RelativeLayout rlTitle = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams rlTitleParams = new RelativeLayout.LayoutParams(_width,_height);
		
		TextView title = new TextView(this.context);
	    
		title.setText(KNPlatformResource.getInstance().getString(context, "k9_update_title"));
		title.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE*scale_h));
		title.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title is inset 47 units and centred vertically in the 120-unit band.
		titleTextViewParams.leftMargin = (int)(47*scale_w);
		titleTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);		        
        rlTitle.addView(title, titleTextViewParams);
        
        
		
		// Get the applications information from the package manager 
		String packageName = this.context.getPackageName();
		ApplicationInfo ai = null;
		Drawable icon = null;
		try {
			ai = this.context.getPackageManager().getApplicationInfo(packageName, 0);
			icon = this.context.getPackageManager().getApplicationIcon(ai);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		icon.setBounds(0, 0, icon_width, icon_width);
        
        ImageView iv = new ImageView(this.context);  
        iv.setImageDrawable(icon);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(icon_width, icon_width);
        imageParams.leftMargin = (int) (width-scale_w*35-icon_width);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(iv,imageParams);		
        
		frameBound.addView(rlTitle,rlTitleParams);
	}

	public void calculateSize(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The 1136-unit design side follows the longer screen side, and a square screen counts as
		// portrait.
		isLandscape =  (dm.heightPixels < dm.widthPixels) ;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		scale_w = (isLandscape) ? screenWidth/1136.0f : screenWidth/640.0f;
		scale_h = (isLandscape) ? screenHeight/640.0f : screenHeight/1136.0f;
	}
	
	public void createView(final boolean isAsyncLogin){
		this.frameBound = new RelativeLayout(this.context);
		this.frameBoundParams = new RelativeLayout.LayoutParams(width,height);	
        frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		
		// Each of these methods adds to frameBound, so the frame must exist first; where margins
		// overlap, later children are drawn over earlier ones.
		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
}
