/*
 * A TextView styled as a button. Its background, gravity and text color start from the field
 * defaults, may be replaced through the constructor overloads, and are then applied by init.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class CustomButton extends TextView {

	/**
	 * Field initializers run before constructor bodies, so the overloads that take a drawable
	 * replace this default before init applies it.
	 */
	private Drawable bgDrawable = UIUtils.getRoundCornerBackground(
			true, true, true, true, 4, 0, UIUtils.FAQ_TEXT_COLOR, 1);
	
	private int gravity = Gravity.CENTER;
	private int textColor = UIUtils.SEND_TEXT_COLOR;

	public CustomButton(Context context) {
		super(context);
		init();
	}

	public CustomButton(Context context, Drawable bgDrawable) {
		super(context);
		this.bgDrawable = bgDrawable;
		init();
	}
	
	public CustomButton(Context context, Drawable bgDrawable, int gravity) {
		super(context);
		this.bgDrawable = bgDrawable;
		this.gravity = gravity;
		init();
	}
	
	public CustomButton(Context context, Drawable bgDrawable, int gravity, int textColor) {
		super(context);
		this.bgDrawable = bgDrawable;
		this.gravity = gravity;
		this.textColor = textColor;
		init();
	}
	
	private void init() {
		setBackgroundDrawable(bgDrawable);
		setGravity(gravity);
		setTextColor(textColor);
	}

	/**
	 * Passes fillColor for both color arguments and keeps the new drawable in bgDrawable.
	 */
	public void setRoundCornerBackgroundDrawable(float round, int fillColor, int borderWidth) {

		bgDrawable = UIUtils.getRoundCornerBackground(true, true, true, true,
				round, fillColor, fillColor, borderWidth);
		setBackgroundDrawable(bgDrawable);
	}
}
