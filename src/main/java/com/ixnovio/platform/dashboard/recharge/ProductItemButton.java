/*
 * A composite button that shows str1 in bold italic at its left edge and str2 in plain text at its
 * right edge, over a rounded background. All setup happens in the constructor: it styles the two
 * TextViews, pins each to one side of the parent and adds them.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

public class ProductItemButton extends RelativeLayout {

	private TextView left,right;
	public ProductItemButton(Context context, String str1, String str2) {
		super(context);
		this.setId(0x155BE0);
		left = new TextView(context);
		Spannable textSpan = new SpannableString(str1);
		// The span covers the whole of str1, so str1 must not be null.
		textSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0,
				str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		left.setText(textSpan);
		
		
		right = new TextView(context);
		right.setText(str2);
		
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLeft.addRule(ALIGN_PARENT_LEFT,0x155BE0);
		// Margins are raw pixels and are not scaled for screen density.
		paramsLeft.leftMargin = 20;
		
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsRight.addRule(ALIGN_PARENT_RIGHT,0x155BE0);
		paramsRight.rightMargin = 20;
		
		// All four corners are rounded with radius 10, over a fixed ARGB color.
		this.setBackgroundDrawable(UIUtils.getRoundCornerButtonBackground(true, true, true, true, 10, Color.parseColor("#cc999999")));
		this.addView(left, paramsLeft);
		this.addView(right, paramsRight);
	}

}
