/*
 * Draws a row of evenly spaced dots, one per page, centred horizontally, with the dot for the
 * current page in solid white and the rest in a translucent white. The class extends View despite
 * its name. Nothing is drawn until notifyDraw supplies the page count and current index and sets
 * the flag that enables drawing.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovio.platform.helper.ui.UIUtils;

public class IndicatorLinearLayout extends View {
	private int currentScreenIndex;
	private int childCount;
	private boolean notified = false;
	
	/**
	 * Sizes are in pixels. Only the density constructor scales them; the XML constructors keep the
	 * raw 8 and 10.
	 */
	private float radius = 8f;
	private float margin = 10f;
	private static final int defautIndicatorColor = Color.parseColor("#90ffffff");
	private static final int curIndicatorColor = Color.WHITE;
	
	public IndicatorLinearLayout(Context context,float density) {
		super(context);
		setWillNotDraw(false);
		radius *= density;
		margin *= density;
	}
	
	public IndicatorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public IndicatorLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (notified) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// The row is 2*(radius+margin)*childCount wide and is centred on the view. With width
			// 200, radius 8, margin 10 and 3 dots, left is 100-54+8=54 and the first centre is 64.
			// The centres land at 64, 100 and 136, so the middle dot sits on 100.
			float left = width / 2f - 2 * (radius + margin) * childCount / 2f + radius;
			float cx = left + margin;
			float cy = height / 2f;
					
			canvas.save();
			Paint paint = new Paint();
			for(int i = 0; i < childCount; ++i) {
				if (i == currentScreenIndex) {
					paint.setColor(curIndicatorColor);
					UIUtils.setPaintAntiAlias(paint);
					//画圆点
					canvas.drawCircle(cx, cy, radius, paint);
				} else {
					paint.setColor(defautIndicatorColor);
					UIUtils.setPaintAntiAlias(paint);
					//画圆点
					canvas.drawCircle(cx, cy, radius, paint);
				}
				// Each dot takes one radius-plus-margin slot on either side, so centres step by
				// twice that amount.
				cx += 2 * (radius + margin);
			}
			canvas.restore();
		}
	}

	/**
	 * No range check is done. An index outside 0..childCount-1 leaves every dot in the default
	 * colour, and a count of 0 draws nothing.
	 */
	public void notifyDraw(int currentScreenIndex,int childCount) {
		this.currentScreenIndex = currentScreenIndex;
		this.childCount = childCount;
		this.notified = true;
		invalidate();
	}
}
