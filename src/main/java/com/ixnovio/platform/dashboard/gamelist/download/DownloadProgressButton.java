/*
 * A ProgressBar that paints a label over itself. setProgress picks the label: a percentage while
 * downloading, a localized Download or Install at 0 and 100, Open once isInstallFinish is set, and
 * Pause when isStop is set. onDraw then chooses a background image by state, with the open image
 * when install has finished, the setup image at 100, the download image at 0, and no image in
 * between. It centres the label using the public width, height and textSize fields, which the
 * caller must set, because nothing here derives them from layout.
 */
package com.ixnovio.platform.dashboard.gamelist.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixnovio.platform.resource.KNPlatformResource;

public class DownloadProgressButton extends ProgressBar {
	/**
	 * A separate copy of the value last passed to setProgress. onDraw branches on this copy and
	 * not on ProgressBar's own progress.
	 */
	private int progress;
	/**
	 * Null until setProgress runs, and onDraw calls text.length(), so setProgress has to be called
	 * before the first draw.
	 */
	public String text;
	public int height;
	public int width;
	/**
	 * Takes precedence over progress both in the label chosen by progressText and in the branch
	 * taken by onDraw.
	 */
	public boolean isInstallFinish = false;
	/**
	 * Read only in setProgress, so a change takes effect on the next setProgress call.
	 */
	public boolean isStop = false;

	public int textSize;
	private Activity activity;
	private int cx, cy;
	Paint mPaint;
    private Context context;

	public DownloadProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initText();
	}

	public DownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initText();
	}

	public DownloadProgressButton(Context context) {
		super(context);
		this.context = context;
		initText();
	}

	private void initText()  {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
	}
	
	/**
	 * Runs after setText and overwrites the percentage only at 0 and 100, choosing Chinese labels
	 * when the locale country is "CN". The isInstallFinish check comes last, so it wins at any
	 * progress.
	 */
	private void progressText(final int progress)
	{
		if(this.getResources().getConfiguration().locale.getCountry().equals("CN"))
			{
					 if(progress == 0)
					 {
						 text = "下载";
					 }
					 else if(progress==100)
					 {
						 text = "安装";
					 }
					 if(isInstallFinish)
						 text = "打开";
			}
			else
			{
				if(progress == 0)
				{
					text = "Download";
				}
				else if(progress==100)
				{
					text = "Install";
				}
				if(isInstallFinish)
					text = "open";
			}
	}
	
	/**
	 * Scales each axis on its own, without keeping the aspect ratio. For example, 100x50 to 200x25
	 * gives factors of 2.0 and 0.5. A null input returns null.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight ) {
        Bitmap resizedBitmap = null;
 
 
        if ( bitmap != null) {
            int width = bitmap.getWidth( );
            int height = bitmap.getHeight( );
 
 
            float scaleWidth = (float)newWidth / width;
            float scaleHeight = (float)newHeight / height;
 
 
            Matrix matrix = new Matrix( );
            matrix.postScale( scaleWidth, scaleHeight );
            resizedBitmap = Bitmap.createBitmap( bitmap, 0, 0, width, height, matrix, true );
        }
 
 
        return resizedBitmap;
    }
		
	/**
	 * Uses integer division, so the value truncates: progress 37 with max 200 gives 3700/200 = 18,
	 * shown as "18%".
	 */
	private void setText(final int progress) {
		text =
				new StringBuilder()
						.append(String.valueOf(progress * 100/getMax()))
						.append("%").toString();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInstallFinish == true) {
			Bitmap bitmap = ((BitmapDrawable) getResources()
                    .getDrawable(KNPlatformResource.getInstance().getDrawableResourceId(context,"k9_dashboard_gamelist_open"))).getBitmap();
			canvas.drawBitmap(resizeBitmap(bitmap, width, height), 0, 0, mPaint);
			Rect rect = new Rect();
			this.mPaint.getTextBounds(text, 0, text.length(), rect);
			this.mPaint.setStyle(Style.FILL);
			this.mPaint.setColor(Color.WHITE);
			this.mPaint.setTextSize(textSize);
			int fontWidth = (int) this.mPaint.measureText(text);
			FontMetrics fm = this.mPaint.getFontMetrics();

			// Centres the text horizontally by its measured width and puts the baseline half the
			// ascent below the middle. With height 40 and ascent -12, cy is 20+6=26.
			this.cx = (width - fontWidth ) / 2;
			this.cy = (int) (height / 2 + Math.abs(fm.ascent) / 2);
			canvas.drawText(text, this.cx, this.cy, mPaint);
		} else {
			// in progress, 0% <= progress <= 100%
			if (progress == 100) {
				Bitmap bitmap = ((BitmapDrawable) getResources()
                        .getDrawable(KNPlatformResource.getInstance().getDrawableResourceId(context,"k9_dashboard_gamelist_setup"))).getBitmap();
				canvas.drawBitmap(resizeBitmap(bitmap, width, height), 0, 0,
						mPaint);
				Rect rect = new Rect();
				this.mPaint.getTextBounds(text, 0, text.length(), rect);
				this.mPaint.setStyle(Style.FILL);
				this.mPaint.setColor(Color.WHITE);
				this.mPaint.setTextSize(textSize);
				int fontWidth = (int) this.mPaint.measureText(text);
				FontMetrics fm = this.mPaint.getFontMetrics();

				this.cx = (width - fontWidth ) / 2;
				this.cy = (int) (height / 2 + Math.abs(fm.ascent) / 2);
				canvas.drawText(text, this.cx, this.cy, mPaint);

			} else if (progress == 0) {
				Bitmap bitmap = ((BitmapDrawable) getResources()
                        .getDrawable(KNPlatformResource.getInstance().getDrawableResourceId(context,"k9_dashboard_gamelist_download"))).getBitmap();
				canvas.drawBitmap(resizeBitmap(bitmap, width, height), 0, 0, mPaint);
				Rect rect = new Rect();
				this.mPaint.getTextBounds(text, 0, text.length(), rect);
				this.mPaint.setStyle(Style.FILL);
				this.mPaint.setColor(Color.WHITE);
				this.mPaint.setTextSize(textSize);
				int fontWidth = (int) this.mPaint.measureText(text);
				FontMetrics fm = this.mPaint.getFontMetrics();

				this.cx = (width - fontWidth) / 2;
				this.cy = (int) (height / 2 + Math.abs(fm.ascent) / 2);
				canvas.drawText(text, this.cx, this.cy, mPaint);//下载

			} else {
				// Mid-download: no image is drawn, so black text sits over the bar that
				// super.onDraw already painted.
				Rect rect = new Rect();
				this.mPaint.getTextBounds(text, 0, text.length(), rect);
				this.mPaint.setStyle(Style.FILL);
				this.mPaint.setColor(Color.BLACK);
				this.mPaint.setTextSize(textSize);
				int fontWidth = (int) this.mPaint.measureText(text);
				FontMetrics fm = this.mPaint.getFontMetrics();

				this.cx = (width - fontWidth ) / 2;
				this.cy = (int) (height / 2 + Math.abs(fm.ascent) / 2);
				canvas.drawText(text, this.cx, this.cy, mPaint);//百分比
			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized void setProgress(final int progress) {
		// Stored before the label is chosen, so onDraw's branch and the text stay in step.
		this.progress = progress;
		if(isStop==true)
		{
			if(this.getResources().getConfiguration().locale.getCountry().equals("CN"))
			{
				text="暂停";
			}
			else
			{
				text="Pause";
			}
		}
		else {
			// setText must come first, because progressText keeps the percentage except at 0, at
			// 100 or after install.
			setText(progress);
			progressText(progress);
		}
		// The parent update and invalidate come after the text is set, so the redraw picks up the
		// new label.
		super.setProgress(progress);
		invalidate();
	}
}
