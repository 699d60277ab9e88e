/*
 * Renders each update entry as a rounded row of linkified text, optionally headed by a title.
 * getView builds a fresh RelativeLayout on every call rather than reusing convertView. It then
 * picks one of two layouts depending on whether the entry's title is empty. All sizes come from
 * the list width and the scale factors passed in by the caller.
 */
package com.ixnovio.platform.prelogin;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

import java.util.List;

public class UpdateAdapter extends ArrayAdapter<UpdateModel> {

    List<UpdateModel> models;
    private int width;
	private int height;
	private float scale_w;
	private float scale_h;  
	private boolean isLandscape;

    /**
     * The scale factors map design units to pixels, and isLandscape chooses scale_h or scale_w for
     * the text sizes and paddings.
     */
    public UpdateAdapter(Context context, List<UpdateModel> models, boolean isLandscape, int width, int height, float scale_w, float scale_h) {
        super(context, 0, models);
        this.models = models;
        this.width = width;
		this.height = height;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		this.isLandscape = isLandscape;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final UpdateModel model = getItem(position);
        // The passed convertView is replaced, so no row view is recycled and each call allocates
        // new views.
        convertView = new RelativeLayout(getContext());
  
        int _os_width = width;
        int _os_height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        
        // The title height uses scale_h in both orientations; with scale_h 1.5 it is 105 pixels,
        // and the body text below starts at that offset.
        int os_title_height = (int)(70*scale_h); 
        int os_padding = (isLandscape) ? (int)(5*scale_h) : (int)(5*scale_w);
        
        int os_padding_left = (isLandscape) ? (int)(40*scale_h) : (int)(40*scale_w);
        int os_padding_right = (isLandscape) ? (int)(40*scale_h) : (int)(40*scale_w);
        
        int min_width = (int)((isLandscape ? 340 : 490)*scale_h);
        // This is the body text's minimum height in the titled layout; landscape with scale_h 1.5
        // gives 270*1.5 = 405 pixels.
        int min_height = (int)((isLandscape ? 270 : 420)*scale_h);
        
        // AbsListView params are used because the row sits directly in the list; its width matches
        // the list and its height wraps the content.
        convertView.setLayoutParams(new AbsListView.LayoutParams(_os_width, _os_height));
        
		// An untitled entry gets a single text view that fills the row from the top.
		if(TextUtils.isEmpty(model.getTitle())){
	        RelativeLayout.LayoutParams updateInfoParams = new RelativeLayout.LayoutParams(_os_width,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        updateInfoParams.leftMargin = 0;
	        updateInfoParams.topMargin = 0;
	        
	        TextView tv=new TextView(getContext());
	        tv.setText(model.getText()); 
	        // Links of every kind found in the text are marked, and the movement method below is
	        // what makes taps on them work.
	        tv.setAutoLinkMask(Linkify.ALL);  
	        tv.setMovementMethod(LinkMovementMethod.getInstance());
	        tv.setMinHeight(min_width);
	        tv.setGravity(Gravity.TOP);
	        // The size is in raw pixels, scaled from the short-side factor.
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape) ? (int)((UIUtils.SMALL_TEXT_SIZE*scale_h)) : (int)((UIUtils.SMALL_TEXT_SIZE*scale_w)));
	        tv.setPadding(os_padding_left, os_padding_right, os_padding_left, os_padding_right);
	        tv.setTextColor(UIUtils.BG_WHITE);
	        ((ViewGroup)convertView).addView(tv,updateInfoParams);
	        
	        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		}
		else{
			RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(_os_width, (int)(os_title_height));
	        title_params.leftMargin = 0;
	        title_params.topMargin = 0;
	        TextView title = new TextView(getContext());               
	        title.setText(model.getTitle());	       	       
	        // Bottom gravity keeps the single-line title against the body text placed directly
	        // under it.
	        title.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape) ? (int)((UIUtils.MEDIUM_TEXT_SIZE*scale_h)) : (int)((UIUtils.MEDIUM_TEXT_SIZE*scale_w)));
	        title.setTextColor(UIUtils.TEXT_SOLID_COLOR);
	        title.setPadding(os_padding_left,0,0,0);
	        title.setSingleLine();	        
	        ((ViewGroup)convertView).addView(title, title_params);

	        
	        RelativeLayout.LayoutParams updateInfoParams = new RelativeLayout.LayoutParams(_os_width,(int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
        
	        updateInfoParams.leftMargin = 0;
	        updateInfoParams.topMargin = (int) (os_title_height);
	        
	        TextView tv=new TextView(getContext());
	        tv.setText(model.getText()); 
	        tv.setAutoLinkMask(Linkify.ALL);  
	        tv.setMovementMethod(LinkMovementMethod.getInstance());
	        tv.setMinHeight(min_height);
	        tv.setGravity(Gravity.TOP);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape) ? (int)((UIUtils.SMALL_TEXT_SIZE*scale_h)) : (int)((UIUtils.SMALL_TEXT_SIZE*scale_w)));
	        tv.setTextColor(UIUtils.BG_WHITE);
	        
	        // The padding is 40 units on the left, right and bottom, but only 5 units on top so
	        // the body sits close to the title.
	        tv.setPadding(os_padding_left, os_padding, os_padding_right, os_padding_left);
	        
	        ((ViewGroup)convertView).addView(tv,updateInfoParams);   
	        
	        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		}
                
        return convertView;
    }
}
