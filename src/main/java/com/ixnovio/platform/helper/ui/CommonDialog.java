/*
 * Builds a scaled, code-drawn modal message box with one or two bold text buttons, and offers
 * static helpers that show it for error messages. The constructor calls calcSize to set scale_s
 * from the display size. onCreate then multiplies fixed design sizes by scale_s to lay out a
 * message area above the buttons in a RelativeLayout. Pressing a button dismisses the dialog and
 * then calls onFirst or onSecond, which do nothing here; callers override them, as
 * onErrorCodeWithCallback does to route the press to a CommonDialogCallback. The static helpers
 * catch exceptions thrown while building or showing the dialog, so such a failure does not reach
 * their caller.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CommonDialog extends Dialog {

	private String button1; 
	private String button2; 
	private String text;
	/**
	 * Picks the layout in onCreate: true gives two half-width buttons labelled button1 and
	 * button2, false gives one full-width button1, and button2 is then not shown.
	 */
	private boolean isRetried = false;
	
	/**
	 * Ratio of the display's longer side to 1136 px; for example, a 1920x1080 display gives 1920 /
	 * 1136 ≈ 1.69.
	 */
	private float scale_s;
	
	public CommonDialog(Context context, String button1, String button2,
			String text, boolean isRetried) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "Theme.CommonDialog"));
		
		// Must come after super(...), because it reads display metrics through getWindow(), which
		// the Dialog constructor sets up.
		calcSize();
		
		this.button1 = button1;
		this.button2 = button2;
		this.text = text;
		this.isRetried = isRetried;
	}
	
	/**
	 * Shows str with a single localized OK button; pressing it only dismisses, since onFirst is
	 * not overridden here.
	 */
	public static void onErrorCode(Activity activity, String str) {
		
		String ok = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		
		try {
			new CommonDialog(activity, ok, "", str, false).show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the press of the dialog's OK button in onErrorCodeWithCallback.
	 */
	public static interface CommonDialogCallback{
		public void callback();
	}
	
	/**
	 * The same callback under the names other callers use: onOK, onEvent and onError each run
	 * when the dialog's button is pressed.
	 */
	public static abstract class Callback implements CommonDialogCallback {
		public abstract void onOK();
		
		public void callback() {
			onOK();
		}
	}
	
	public static abstract class OnDialogEvent implements CommonDialogCallback {
		public abstract void onEvent();
		
		public void callback() {
			onEvent();
		}
	}
	
	public static abstract class ErrorConfirmCallback implements CommonDialogCallback {
		public abstract void onError();
		
		public void callback() {
			onError();
		}
	}
	
	/**
	 * An empty or null str skips the dialog and runs callback at once. Otherwise callback runs
	 * after OK is pressed and the dialog is dismissed. If building or showing throws, the catch
	 * block runs callback instead. When isCancelable is true, leaving by back key or outside touch
	 * does not run callback.
	 */
	public static void onErrorCodeWithCallback(final Activity activity, String str, final CommonDialogCallback callback, final boolean isCancelable) {
		
		String ok = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		
		if(TextUtils.isEmpty(str)){
			callback.callback();
			return;
		}
		
		try {
			CommonDialog dlg = new CommonDialog(activity, ok, "", str, false) {
				@Override
				public void onFirst() {
					callback.callback();
				}
				
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					// Consumes only the back key's down event while not cancelable; every other
					// key event passes through to the normal handling.
					if(!isCancelable) {
						if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
							return true;
						}
					}
					return super.dispatchKeyEvent(event);
				}
			};
			if(!isCancelable) {
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
			}
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
			callback.callback();
		}
	}
	
	/**
	 * Same as onErrorCode, but with the localized network-error retry message as the text.
	 */
	public static void onRequsetError(Activity activity) {
		
		String ok = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		String str = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
		
		try {
			new CommonDialog(activity, ok, "", str, false).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as onErrorCode, but with the localized server-error message as the text.
	 */
	public static void onServerError(Activity activity) {
		
		String ok = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		String str = KNPlatformResource.getInstance().getString(activity, "k9_server_error");
		
		try {
			new CommonDialog(activity, ok, "", str, false).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算缩放
	 */
	public void calcSize() {
		
		DisplayMetrics dm = new DisplayMetrics();
		
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Using the longer side keeps the scale the same in portrait and landscape.
		if(dm.heightPixels < dm.widthPixels)
			scale_s = dm.widthPixels / 1136.0f;
		else
			scale_s = dm.heightPixels / 1136.0f;

	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each size is a design value for an 1136-px-long screen times scale_s, truncated to int.
		// At scale 1.69 this gives width 1014, height 591, text area 397 and button height 135.
		int width = (int) (600 * scale_s);
		int height = (int) (350 * scale_s);
		int textHeight = (int) (235 * scale_s);
		
		int buttonWidth = (int) (530 * scale_s);
		int buttonHeight = (int) (80 * scale_s);
		
		int halfButtonWidth = (int) (257 * scale_s);
		
		int pad = (int) (20 * scale_s);
		
		// Sizes are applied with COMPLEX_UNIT_PX, so the already-scaled values are not multiplied
		// by screen density again.
		int textSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_s);
		int buttonTextSize = (int) (UIUtils.BUTTON_TEXT_SIZE * scale_s);
		
		RelativeLayout rl = new RelativeLayout(getContext());
		
		LayoutParams lParams = new LayoutParams(width, height);
		
		rl.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, true, true, true, 10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		
		//text
		LayoutParams lParamsText = new LayoutParams(width, textHeight);
		lParamsText.leftMargin = 0;
		lParamsText.topMargin = 0;
	
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(UIUtils.BG_WHITE);
		textView.setPadding(pad, pad, pad, pad);
		
		rl.addView(textView, lParamsText);
	
		LayoutParams lParamsButton1 ;
		LayoutParams lParamsButton2 ;
				
        if(isRetried) {	
        	
        	//button1
    		lParamsButton1 = new LayoutParams(halfButtonWidth, buttonHeight);
    		// At scale 1, button1 spans 35 to 292 and button2 spans 307 to 564, leaving a 15 px
    		// gap inside the 600 px width.
    		lParamsButton1.leftMargin = (int) (35 * scale_s);
    		lParamsButton1.topMargin = textHeight;
    		
    		//button2
    		lParamsButton2 = new LayoutParams(halfButtonWidth, buttonHeight);
    		lParamsButton2.leftMargin = (int) (50 * scale_s + halfButtonWidth);
    		lParamsButton2.topMargin = textHeight;
    		
    		//button1
			TextView button1Txv = new TextView(getContext());
			
			Spannable btn1 = new SpannableString(button1);
			// Bolds the whole label by spanning from 0 to its length.
			btn1.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			button1Txv.setText(btn1);
			button1Txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			button1Txv.setGravity(Gravity.CENTER);
			button1Txv.setTextColor(Color.WHITE);
			button1Txv.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_error_dialog_half_button"));
			button1Txv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing first means the dialog is already gone when an overridden onFirst
					// runs.
					dismiss();
					onFirst();
				}
			});
	
			//button2
			TextView button2Txv = new TextView(getContext());
			Spannable btn2 = new SpannableString(button2);
			btn2.setSpan(new StyleSpan(Typeface.BOLD), 0, button2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			button2Txv.setText(btn2);
			button2Txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			button2Txv.setGravity(Gravity.CENTER);
			button2Txv.setTextColor(Color.WHITE);
			button2Txv.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_error_dialog_half_button"));
			button2Txv.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dismiss();
					onSecond();
				}
			});
			
			rl.addView(button1Txv, lParamsButton1);
			rl.addView(button2Txv, lParamsButton2);
        	
        } else {
        	
        	//button1
    		lParamsButton1 = new LayoutParams(buttonWidth, buttonHeight);
    		// The 530-wide single button starts at 35, which leaves 35 px on each side of the 600
    		// px width.
    		lParamsButton1.leftMargin = (int) (35 * scale_s);
    		lParamsButton1.topMargin = textHeight;
    		
			//button1
			TextView button1Txv = new TextView(getContext());
			
			Spannable btn1 = new SpannableString(button1);
			btn1.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			button1Txv.setText(btn1);
			button1Txv.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			button1Txv.setGravity(Gravity.CENTER);
			button1Txv.setTextColor(Color.WHITE);
			button1Txv.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_error_dialog_full_button"));
			button1Txv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					onFirst();
				}
			});
			
			rl.addView(button1Txv, lParamsButton1);
        }
		
        // Passing lParams sizes the content to the scaled width and height.
        setContentView(rl, lParams);
        
	}
	
    /**
     * Called after a press of button1 in either layout; override it to react.
     */
    public void onFirst() {
    	 
    }
    
    /**
     * Called after a press of button2, which exists only when isRetried is true.
     */
    public void onSecond() {
   	 
    }

 }
