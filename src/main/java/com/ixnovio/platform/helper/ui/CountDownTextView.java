package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class CountDownTextView extends TextView {
	
	// 回调接口
	public interface OnCountDownComplete {
		public void onComplete();
	}
	
	private Paint paint; //画笔
	
	private float cx, cy, radius; //圆心坐标和半径

	private long total = 0; // 总计时
	private long count = 0; // 剩余计时
	private long interval = 0;	// 计时间隔
	private long remainder = 0; // elapsed milliseconds not yet counted as whole seconds
	
	private OnCountDownComplete listener;
	
	public CountDownTextView(Context context, long total, long interval, int textSize, OnCountDownComplete complete) {
		super(context);
		
		listener = complete;
		
		// A non-positive total falls back to 60, and a non-positive interval falls back to 1000
		// ms.
		if(total <= 0) {
			this.total = 60l;
			count = 60l;
		} else {
			this.total = total;
			count = total;
		}
		
		if(interval <= 0) {
			this.interval = 1000l;
		} else {
			this.interval = interval;
		}

		setClickable(false);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(UIUtils.BG_GREEN);
		setBackgroundColor(UIUtils.BG_GREEN);
		setText(String.valueOf(count));

		paint = new Paint();
		paint.setColor(Color.WHITE);
		
		UIUtils.setPaintAntiAlias(paint);
	}
	
	/**
	 * Each tick subtracts the elapsed whole seconds from count, never going below 0; the default of
	 * 1000 ms gives one per tick. The task reposts itself until count reaches 0, then makes the
	 * view clickable and notifies the listener.
	 */
	Runnable countDonwTask = new Runnable() {
		
		@Override
		public void run() {
			
			if(count == 0) {
				// 计时器已清零
				CountDownTextView.this.setClickable(true);
				CountDownTextView.this.setBackgroundColor(UIUtils.BG_GREEN);
				if(null != listener)
					listener.onComplete();
				
			} else {
				// 计时尚未清零
				remainder = remainder + interval;
				count = Math.max(0, count - remainder / 1000);
				remainder = remainder % 1000;
				setText(String.valueOf(count));
				countDown();
			}
		}
	};
	
	/**
	 * The first tick happens one interval after this call.
	 */
	public void countDown(){
		postDelayed(countDonwTask, interval);
	}
	
	public long getCount() {
		return count;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.save();
		// Centre and radius are computed once, on the first draw after layout. For example, a
		// height of 80 gives radius 25. The circle is drawn before super, so the text paints over
		// it.
		if(cx == 0) {
			cx = getWidth() / 2.0f;
			cy = getHeight() / 2.0f;
			
			radius = getHeight() * 5 / 16.0f;
		}
		canvas.drawCircle(cx, cy, radius, paint);
		
		canvas.restore();
		
		super.onDraw(canvas);
	}
	
	/**
	 * Cancels pending ticks and restores the count, but does not restart; call countDown again to
	 * resume.
	 */
	public void reset() {
		removeCallbacks(countDonwTask);
		count = total;
		remainder = 0;
		setText(String.valueOf(count));
	}
}
