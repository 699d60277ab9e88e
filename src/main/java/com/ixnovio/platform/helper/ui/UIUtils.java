/*
 * Static helpers that build Android UI pieces in code: shared color and size values, stateful
 * button drawables, rounded and bordered backgrounds, a 3x3 blur, a gradient sampled from a
 * bitmap, a fade animation, a centered Toast and a popup that imitates a Toast, plus bitmap
 * scaling and rotation. The button getters each build a new StatefulView and hand their sizes to
 * it. The round-corner builders share setPaintAntiAlias and stack a fill layer under a stroke
 * layer. showToast takes the root activity from KNPlatform, the message saved under "message"
 * through PreferenceUtils and the background color from KNInitConfiguration, then shows and
 * removes the popup through two delayed Handler posts. Every field is public static and not final,
 * so any assignment changes the value for all later callers.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * UI 工具类
 * 
 */
public class UIUtils {
	
	/**
	 * Colors are parsed once when the class loads; six-digit strings get full alpha, while
	 * eight-digit strings such as BG_BLACK are read as alpha first, then red, green and blue.
	 */
	public static int FAQ_TEXT_COLOR = Color.parseColor("#91ca69");
	
	public static int FAQ_TEXT_PRESSED_COLOR = Color.parseColor("#c3e1af");
	
	public static int SEND_TEXT_COLOR = Color.parseColor("#ffffff");
	
	public static int SEND_BG_COLOR = Color.parseColor("#84be5d");
	
	public static int CONNECT_LATER_BG_COLOR = Color.parseColor("#c98548");
	
	public static int CONNECT_ACCOUNT_COLOR = Color.parseColor("#606060");
	
	public static int FAQ_BG_COLOR= Color.parseColor("#ecece4");
	
	public static int FAQ_BG_PRESSED_COLOR= Color.parseColor("#91ca69");
	
	public static int SEND_TEXT_PRESSED_COLOR = Color.parseColor("#faf09c");
	
	public static int SEND_BG_PRESSED_COLOR = Color.parseColor("#85bf5e");
	
	public static float BUTTON_RADIUS_LARGE = 10.0f;
	
	public static float BUTTON_RADIUS_SMALL = 6.0f;
	
	public static int BUTTON_STROKE_LARGE = 2;
	
	public static int BUTTON_STROKE_SMALL = 1;
	public static int NEW_TEXT_SIZE_28 = 28;
	public static int NEW_TEXT_SIZE_26 = 26;
	public static int NEW_TEXT_SIZE_25 = 25;
	public static int NEW_TEXT_SIZE_24 = 24;
	
	
	public static int TEXT_COLOR = Color.parseColor("#8e8c8c");
	public static int TEXT_YELLOW_COLOR = Color.parseColor("#ffbe89");
	public static int TEXT_RED_COLOR = Color.RED;
	public static int TEXT_SOLID_COLOR = Color.parseColor("#595757");
	public static int TEXT_BLUE_COLOR = Color.parseColor("#7fb540");
	public static int HINT_COLOR = Color.parseColor("#cfcfcf");
	public static int LINE_COLOR = Color.parseColor("#adacac");
	public static int LINE_PRESSED_COLOR = Color.parseColor("#bdbdbd");
	
	public static int BG_GREEN = Color.parseColor("#7cc16e");
	public static int BG_GREEN_PRESSED = Color.parseColor("#9dd192");
	
	public static int BG_BLUE = Color.parseColor("#6ebbc1");
	public static int BG_BLUE_PRESSED = Color.parseColor("#90cfd4");
	
	public static int BG_GRAY = Color.parseColor("#f3f3f3");
	public static int BG_GRAY_PRESSED = Color.parseColor("#f5f5f5");
	public static int BG_LIST_PRESSED = Color.parseColor("#f3f3f3");
	public static int BG_NAVI_BLACK = Color.parseColor("#4d4d4d");
	
	public static int BG_RED = Color.parseColor("#d77673");
	public static int BG_RED_PRESSED = Color.parseColor("#df918f");
	
	public static int BG_YELLOW = Color.parseColor("#f8eebc");
	
	public static int BG_BLACK = Color.parseColor("#ff000000");
	
	public static int BG_WHITE = Color.parseColor("#ffffffff");
	
	/**
	 * Used by showToast as the stroke width of its rounded background.
	 */
	public static int STROKE_WIDTH = 3;
	
	public static int XLARGE_TEXT_SIZE = 50;
	public static int LARGE_TEXT_SIZE = 36;
	/**
	 * showToast multiplies this by its screen scale, so at a scale of 1.6875 the message text is
	 * 30 * 1.6875 = 50.6, truncated to 50 px.
	 */
	public static int MEDIUM_TEXT_SIZE = 30;
	public static int SMALL_TEXT_SIZE = 24;
	public static int MINIMUM_TEXT_SIZE = 20;
	
	public static int BUTTON_TEXT_SIZE = 39;
	
	public static float EDIT_TEXT_SIZE_RATE = 0.05f;
	
	/*** CN渠道样式  ***/
	public static int CN_TEXT_COLOR = Color.parseColor("#8e8c8c");
	public static int CN_TEXT_SOLID_COLOR = Color.parseColor("#595757");
	public static int CN_HINT_COLOR = Color.parseColor("#cfcfcf");
	public static int CN_LINE_COLOR = Color.parseColor("#adacac");
	public static int CN_LINE_PRESSED_COLOR = Color.parseColor("#bdbdbd");
	
	public static int CN_BG_GREEN = Color.parseColor("#7cc16e");
	public static int CN_BG_WHITE = Color.parseColor("#fbfbf7");
	
	public static int CN_BG_RED = Color.parseColor("#d77673");
	public static int CN_BG_RED_PRESSED = Color.parseColor("#df918f");
	
	public static int CN_BG_YELLOW = Color.parseColor("#f5f5c0");
	
	public static int CN_BG_GRAY = Color.parseColor("#ecece3");
	public static int CN_BG_GRAY_PRESSED = Color.parseColor("#eeeee5");
	
	/**
	 * 设置模糊效果
	 * 
	 * @param bitmap
	 * @return
	 */
    public static Bitmap convertToBlur(Bitmap bitmap) {
        // Weights of a 3x3 kernel that add up to 16, which is why each channel sum is divided by
        // 16 below; the center counts 4, edge neighbors 2 and corners 1.
        int [] guassianMatrix = new int []{1, 2, 1, 2, 4, 2, 1, 2, 1};
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int redColor = 0;
        int greenColor = 0;
        int blueColor = 0;
        int newColor = 0;
        // The result uses RGB_565, so the output carries no alpha and each channel is stored with
        // fewer bits than the source.
        Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int [] pixels = new int [width*height];
        // Row-major copy of the source, so the pixel at column x and row y sits at index y * width
        // + x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Loops start at 1 and stop one short of each edge so all nine neighbors stay inside the
        // array; the outer rows and columns keep their source colors, and a bitmap under 3 pixels
        // wide or tall comes back unblurred.
        for(int i = 1, length = height - 1; i < length; i++) {
            for(int k = 1, len = width - 1; k < len; k++) {
                for(int m = 0; m < 9; m++) {
                    // m % 3 picks the row offset and m / 3 the column offset, each from -1 to 1;
                    // for example m = 0 reads (row i-1, column k-1) and m = 5 reads (row i+1,
                    // column k). Writes go back into the same array, so neighbors above and to the
                    // left are read after they were already blurred.
                    int pixColor = pixels[(i+(-1+m%3))*width+k+(-1+m/3)];
                    int pixR = Color.red(pixColor);
                    int pixG = Color.green(pixColor);
                    int pixB = Color.blue(pixColor);
                    redColor += pixR * guassianMatrix[m];
                    greenColor += pixG * guassianMatrix[m];
                    blueColor += pixB * guassianMatrix[m];
                }
                // Normalizes by the kernel total; a neighborhood that is 200 in every position
                // gives 200 * 16 / 16 = 200.
                redColor = redColor/16;
                greenColor = greenColor/16;
                blueColor = blueColor/16;
                // Alpha is forced to 255 and each channel is clamped to 0..255 before packing.
                newColor = Color.argb(255,Math.min(255, Math.max(0, redColor)), Math.min(255, Math.max(0, greenColor)),Math.min(255, Math.max(0, blueColor)));
                pixels[i*width+k] = newColor;
                // Sums are cleared so the next pixel starts from zero.
                redColor = 0;
                greenColor = 0;
                blueColor = 0;
            }
        }
        res.setPixels(pixels, 0, width, 0, 0, width, height);
        return res;
    }
    
    /**
     * 蓝色按钮
     * @param c
     * @return
     */
    public static StateListDrawable getBlueButton(Context c, int width, int height) {
        // A new StatefulView is created on every call, so each returned drawable is separate from
        // earlier ones.
        return new StatefulView(c).getBlueColorDrawableButton(width, height);
    }
    
    /**
     * CN渠道样式
     * @param c
     * @return
     */
    public static StateListDrawable getCNRedButton(Context c, int width, int height, float radius) {
    	return new StatefulView(c).getCNRedColorDrawableButton(width, height, radius);
    }
    
    /**
     * 通用样式文本 
     * @param text
     * @return
     */
    public static Spannable getCommonTextString(String text, int textSize){
    	Spannable spain=new SpannableString(text);
    	// The color and size spans both cover the whole text.
    	spain.setSpan(new ForegroundColorSpan(UIUtils.TEXT_COLOR), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	// The size is textSize divided by 25 and truncated, in pixels; 625 gives 25, and any
    	// textSize below 25 gives 0.
    	spain.setSpan(new AbsoluteSizeSpan((int)(textSize / 25f)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spain;
	}
    
    /**
     * 获取渐变的背景图
     * @param mBmpBig
     * @param width
     * @param height
     * @return
     */
    public static GradientDrawable getGradientShapeBackground(Bitmap mBmpBig, int width, int height) {
    	//获取上中下三种颜色值，来作为该对象的渐变色。
        int[] rows = new int[]{mBmpBig.getHeight() / 4, mBmpBig.getHeight() / 2, mBmpBig.getHeight() * 3 / 4};
        // Sample rows sit at one quarter, one half and three quarters of the height; a
        // 100-pixel-tall bitmap gives rows 25, 50 and 75.
        int[] pixels = new int[3];
        for (int r = 0; r < 3; r++) {
            int y = rows[r];
            // Sums are long so a long row of bright pixels cannot overflow; count ends equal to
            // the bitmap width.
            long count = 0;
            long alphaSum = 0;
            long redSum = 0;
            long greenSum = 0;
            long blueSum = 0;
            //该行所有像素的平均色
            for (int x = 0; x < mBmpBig.getWidth(); x++) {
                int pixel = mBmpBig.getPixel(x, y);
                count++;
                alphaSum += Color.alpha(pixel);
                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
            }
            // Each sampled row becomes one averaged ARGB color, so pixels holds the top, middle
            // and lower sample in that order.
            pixels[r] = Color.argb((int) (alphaSum / count), (int) (redSum / count), (int) (greenSum / count), (int) (blueSum / count));
        }
        //生成渐变色图形的Drawable
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, pixels);
        // With a radial gradient the colors run from the center outward, so the upper-quarter
        // average sits in the middle and the lower-quarter average at the rim.
        bg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius is half the given width, so the last color reaches the left and right edges
        // of a drawable that wide.
        bg.setGradientRadius(width / 2.0f); //设置径向渐变的半径
        return bg;  
    }
    
    /**
     * 灰色按钮
     * @param c
     * @return
     */
    public static StateListDrawable getGrayButton(Context c, int width, int height) {
        return new StatefulView(c).getGrayColorDrawableButton(width, height);
    }
    
    /**
     * 绿色按钮
     * @param c
     * @return
     */
    public static StateListDrawable getGreenButton(Context c, int width, int height) {
        return new StatefulView(c).getGreenColorDrawableButton(width, height);
    }

    /**
     * 其他充值方式按钮
     * @param c
     * @return
     */
    public static StateListDrawable getRechargeGrayButton(Context c, int width, int height) {
        return new StatefulView(c).getRechargeGrayColorDrawableButton(width, height);
    }

    /**
     * 生成按钮默认背景色
     * @param c
     * @param width
     * @param height
     * @return
     */
    public static StateListDrawable getRedButton(Context c, int width, int height) {
        return new StatefulView(c).getRedColorDrawableButton(width, height);
    }
    
    /**
     * 创建带边框的可转圆角矩形的背景图片
     * @param useLeftTop
     * @param useRightTop
     * @param useRightBottom
     * @param useLeftBottom
     * @param radius
     * @param color
     * @param strokeColor
     * @param strokeWidth
     * @return
     */
    public static LayerDrawable getRoundCornerBackground(boolean useLeftTop, boolean useRightTop, boolean useRightBottom, boolean useLeftBottom, float radius, int color, int strokeColor, int strokeWidth){   
    	// Each flag chooses either the full radius or 0 for its corner, so false leaves that
    	// corner square.
    	float leftTopRadius = useLeftTop ? radius :  0;
    	float rightTopRadius = useRightTop ? radius : 0;
    	float rightBottomRadius = useRightBottom ? radius : 0;
    	float leftBottomRadius = useLeftBottom ? radius : 0;
    	
	    // RoundRectShape takes eight values as x and y radius pairs, clockwise from top-left;
	    // giving both values the same number makes circular corners, and the null inset means no
	    // inner hole.
	    RoundRectShape roundRectShape = new RoundRectShape(new float[] { leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius,
	    														leftBottomRadius, leftBottomRadius }, null, null);
	    // Both layers share one shape; the first is a solid fill in color.
	    ShapeDrawable mDrawable = new ShapeDrawable(roundRectShape); 
	    setPaintAntiAlias(mDrawable.getPaint());
	    mDrawable.getPaint().setColor(color);  

	    ShapeDrawable mDrawable2 = new ShapeDrawable(roundRectShape); 
	    setPaintAntiAlias(mDrawable2.getPaint());
	    mDrawable2.getPaint().setColor(strokeColor);  
	    // STROKE style paints only the outline, centered on the shape edge, so half of strokeWidth
	    // falls outside the drawable's bounds.
	    mDrawable2.getPaint().setStyle(Paint.Style.STROKE);
	    mDrawable2.getPaint().setStrokeWidth(strokeWidth);
	    
	    // LayerDrawable draws in array order, so the border lies over the fill's edge.
	    LayerDrawable composedDrawable = new LayerDrawable(new Drawable[] {  
	    		mDrawable,mDrawable2
    	}); 

    	return composedDrawable;
    }
    
    /**
     * 创建带边框的可转圆角矩形的按钮背景图片
     * @param useLeftTop
     * @param useRightTop
     * @param useRightBottom
     * @param useLeftBottom
     * @param radius
     * @param strokeColor
     * @return
     */
    public static LayerDrawable getRoundCornerButtonBackground(boolean useLeftTop, boolean useRightTop, boolean useRightBottom, boolean useLeftBottom, float radius, int strokeColor){   
    	float leftTopRadius = useLeftTop ? radius :  0;
    	float rightTopRadius = useRightTop ? radius : 0;
    	float rightBottomRadius = useRightBottom ? radius : 0;
    	float leftBottomRadius = useLeftBottom ? radius : 0;
    	
	    RoundRectShape roundRectShape = new RoundRectShape(new float[] { leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius,
	    														leftBottomRadius, leftBottomRadius }, null, null);
	    ShapeDrawable mDrawable = new ShapeDrawable(roundRectShape); 
	    setPaintAntiAlias(mDrawable.getPaint());
	    // The fill color is fixed rather than passed in; its first two hex digits are alpha, so
	    // the fill is partly see-through.
	    mDrawable.getPaint().setColor(Color.parseColor("#ccF5F5F5"));  

	    ShapeDrawable mDrawable2 = new ShapeDrawable(roundRectShape); 
	    mDrawable2.getPaint().setColor(strokeColor);  
	    mDrawable2.getPaint().setStyle(Paint.Style.STROKE);
	    setPaintAntiAlias(mDrawable2.getPaint());
	    // The border width is fixed at 2 px here, unlike getRoundCornerBackground, which takes it
	    // as a parameter.
	    mDrawable2.getPaint().setStrokeWidth(2);
	    
	    LayerDrawable composedDrawable = new LayerDrawable(new Drawable[] {  
	    		mDrawable,mDrawable2
    	}); 

    	return composedDrawable;
    }
    
    
    /**
     * 创建15圆角的矩形且背景透明的背景图片
     * @return
     */
    public static ShapeDrawable getTransparentBackground(){   
	    // All four corners use a 15 px radius, and the transparent paint leaves nothing visible
	    // when drawn.
	    RoundRectShape roundRectShape = new RoundRectShape(new float[] { 15, 15, 15, 15, 15, 15,	15, 15 }, null, null);
	    ShapeDrawable mDrawable = new ShapeDrawable(roundRectShape); 
	    mDrawable.getPaint().setColor(Color.TRANSPARENT);  

    	return mDrawable;
    }
    
    /**
     * 透明度动画 
     * @param view
     * @param from
     * @param to
     * @param duration
     * @param listener
     */
    public static void runAlphaAnimation(View view, float from, float to,  long duration, Animation.AnimationListener listener) {
    	// Alpha runs from from to to, where 0 is invisible and 1 is opaque; the decelerate
    	// interpolator makes the change slow down toward the end.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);  
    	alphaAnimation.setDuration(duration);  
    	alphaAnimation.setInterpolator( new DecelerateInterpolator() );  
    	alphaAnimation.setAnimationListener( listener ); 
    	 
    	// Without fillAfter, which defaults to false, the view goes back to its own alpha when the
    	// animation ends.
    	view.startAnimation(alphaAnimation);  
    }  
    
    /**
     * 设置抗锯齿
     * @param paint
     */
    public static void setPaintAntiAlias(Paint paint) {
	    // Smooths shape edges; dithering and bitmap filtering soften color banding and scaled
	    // bitmaps. The round-corner builders call this before setting their colors.
	    paint.setAntiAlias(true);  
	    paint.setDither(true);  
	    paint.setFilterBitmap(true);
    }
    
    /**
     * 设置带圆角背景
     * @param button
     * @param isAutoSize
     * @param rate
     * @param width
     * @param bigRadius
     * @param samllRadius
     * @param color
     * @param bigStrokeColor
     * @param smallStrokeColor
     */
    public static void setRoundCornerBackgroundDrawable(CustomButton button, boolean isAutoSize, double rate, double width, float bigRadius, float samllRadius, int color, int bigStrokeColor, int smallStrokeColor){
    	// When isAutoSize is true, rate picks the style; otherwise width does. Both tests are
    	// strictly greater than 1, so rate 1.5 selects bigRadius with bigStrokeColor while exactly
    	// 1 selects the small pair.
    	if (isAutoSize) {
    		if (rate > 1) {
    			button.setRoundCornerBackgroundDrawable(bigRadius, color, bigStrokeColor);
    		}else {
    			button.setRoundCornerBackgroundDrawable(samllRadius, color, smallStrokeColor);
			}
    	}else {
    		if (width > 1) {
    			button.setRoundCornerBackgroundDrawable(bigRadius, color, bigStrokeColor);
    		}else {
    			button.setRoundCornerBackgroundDrawable(samllRadius, color, smallStrokeColor);
			}
		}
    }
    
    /**
     * toast
     * @param context
     * @param message
     */
    public static void showTips(Context context,String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Centers the Toast on screen with no offset.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

    /**
     * 显示toast，并判断是否禁用
     */
	public static void showToast() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// Looks up a string resource by name in the app's own package; 0 means it does not exist
		// and the popup is shown.
		int identifier = activity.getResources().getIdentifier(
				"k9_hide_toast", "string", activity.getPackageName());

		if (identifier > 0) {
			String hide_toast = activity.getResources().getString(identifier);
			// Only the exact value "1" suppresses the popup.
			if (hide_toast.equals("1")) {
				return;
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //竖屏时，heightPixels>widthPixels
        boolean isPortrait = dm.heightPixels < dm.widthPixels;
        
        //获取屏幕的宽和高
        int screenWidth = dm.widthPixels;
        // isPortrait is true when the screen is wider than tall, and then height is divided by
        // 640; otherwise width is. Either way the scale comes from the shorter side, e.g. a
        // 1080x1920 display gives 1080 / 640 = 1.6875.
        int screenHeight = dm.heightPixels;
        //获取缩放系数
        float rate = isPortrait ? screenHeight / 640F : screenWidth / 640F;
        
		
		// Sizes are laid out on a 640-unit design and scaled; at 1.6875 the box is 1012x202 px,
		// the text area 894 px wide, with 59 px side padding and 33 px top padding.
		int parentViewWidth = (int) (600 * rate);
		int parentViewHeight = (int) (120 * rate);
		int textWidth = (int) (530 * rate);
		int textSize = (int) (MEDIUM_TEXT_SIZE * rate);
		int xPadding = (int) (35 * rate);
		int yPadding = (int) (20 * rate);
		
		//RelativeLayout
		final RelativeLayout parentView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(parentViewWidth, parentViewHeight);
		//边框与背景同色，显示为无边框的圆角背景
		parentView.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, STROKE_WIDTH));
		parentView.setLayoutParams(rl);          
		
        //获取本地保存的提示信息
		String msg = PreferenceUtils.loadString(activity, "message", "");
		
        //TextView
		TextView message = new TextView(activity);
		message.setGravity(Gravity.CENTER);
		message.setTextColor(BG_WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Shows whatever was last saved under "message"; with nothing saved the box appears with
        // no text.
        message.setText(msg);
        
        message.setMaxLines(2);
        message.setPadding(xPadding, yPadding, xPadding, yPadding);
        // The text area is as tall as the box; its 35-unit left margin plus 530-unit width ends 35
        // units short of the 600-unit box, leaving equal space on both sides.
        RelativeLayout.LayoutParams messageParams=new RelativeLayout.LayoutParams(textWidth, parentViewHeight);
        messageParams.leftMargin = (int) (35 * rate);
        messageParams.topMargin = 0;
        parentView.addView(message, messageParams);
        
		//用弹窗模拟Toast显示
        int width= parentViewWidth;
        int height = parentViewHeight;
		// The popup is exactly the box size; its animation style is found by the name
		// "PopupAnimation".
		PopupWindow popupWindow = new PopupWindow(parentView, width, height);
		popupWindow.setAnimationStyle(KNPlatformResource.getInstance().getStyleResourceId(activity, "PopupAnimation"));
		Rect frame = new Rect();     
        View view = activity.getWindow().getDecorView();
        // The visible frame's top sits below the status bar, so the popup is placed 40 scaled
        // units under it.
        view.getWindowVisibleDisplayFrame(frame);        
        
        int x = 0;
        int y = frame.top + (int) (40 * rate);//控制显示高度
        
        final PopupWindow showWindow = popupWindow;
        final View rootView = view;
        final int xf = x;
        final int yf = y;
        try {
        	// new Handler() binds to the calling thread's Looper, so this must run on a thread
        	// that has one; otherwise the constructor throws and the catch below only prints the
        	// trace. The show is posted 100 ms later rather than done at once.
        	new Handler().postDelayed(new Runnable(){    
        		@Override
        		public void run() {
        			showWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xf, yf);        		
        			// As a long toast does, the popup goes after 3.5 seconds.
        			new Handler().postDelayed(new Runnable(){
        				@Override
        				public void run() {
        					showWindow.dismiss();
        				}
        			}, 3500);
        		}
        	}, 100);
        } catch (Exception e) {
        	// Only failures while posting land here; an exception inside either run() happens
        	// later on the Looper and is not caught by this block.
        	e.printStackTrace();
        }
	}
	
	/***
     * 按比例缩放并旋转图片
     * @param bitmap
     * @param width
     * @param height
     * @param orientationDegree
     * @return Bitmap
     */
	public static Bitmap zoomAndRotateImageBySize(Bitmap bitmap, int width, int height, int orientationDegree){
	    Bitmap _bmp = null;
	    // Returns null when bitmap is null or either target size is 0.
	    if (bitmap != null && height != 0 && width != 0) {
	        int imageWidth = bitmap.getWidth();
	        int imageHeight = bitmap.getHeight();
	        // Width and height scale separately, so the aspect ratio can change; 200x100 resized
	        // to 400x50 uses factors 2.0 and 0.5.
	        float scaleWidth = ((float) width) / imageWidth;
	        float scaleHeight = ((float) height) / imageHeight;
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        if (orientationDegree != 0) {
	            // Rotation comes after scaling, and createBitmap sizes the result to fit the
	            // rotated image, so a 90-degree turn of a 400x50 result gives 50x400.
	            matrix.postRotate(orientationDegree);
	        }
            
            // The final true turns on filtering, so scaled pixels are smoothed instead of copied
            // from the nearest source pixel.
            _bmp = Bitmap
                    .createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
            
	        // The input bitmap is recycled here unless it was returned as is, so callers must use
	        // only the returned one afterwards.
	        if (_bmp != bitmap) {
	            bitmap.recycle();
	        }
	    }
	    return _bmp;
	}
}
