/*
 * A NetworkImageView that clips its drawing to a rounded rectangle of the given radius. When it
 * holds a drawable, it sets its own height so the drawable's aspect ratio is kept at the width it
 * is offered. Every constructor switches the view to a software layer on API 14 and up, because
 * hardware-accelerated canvases before API 18 do not support canvas.clipPath.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 自定义圆角ImageView
 * */
@SuppressLint("NewApi")
public class CornerImageView extends NetworkImageView {

	private float radius;
	private Path clipPath;
	private PaintFlagsDrawFilter filter;

	public CornerImageView(Context context, float radius) {
		super(context);

		if (Build.VERSION.SDK_INT >= 14)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.radius = radius;
		clipPath = new Path();
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
	}

	/**
	 * The XML constructors leave radius at 0, so views built this way draw with square corners.
	 */
	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPath = new Path();
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (Build.VERSION.SDK_INT >= 14)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clipPath = new Path();
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (Build.VERSION.SDK_INT >= 14)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(filter);
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();

		// Uses the measured size, so the clip covers the whole view; the clip is applied before
		// super.onDraw, so the image is cut to it.
		clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		Drawable d = getDrawable();
		
		if(d != null){
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Height is ceil(width × intrinsic height ÷ intrinsic width). For example, width 300
			// with a 200x100 drawable gives 150.
			int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			
			setMeasuredDimension(width, height);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
