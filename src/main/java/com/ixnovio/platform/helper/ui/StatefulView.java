package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * A View used only as a factory for StateListDrawable button backgrounds. Each method pairs a
 * normal drawable with a pressed/focused one and registers them under the same five state sets in
 * the same order. setbg is the exception, using three bitmaps from resource ids. StateListDrawable
 * uses the first entry whose state set matches the view's state, so the registration order decides
 * which drawable wins. Colours come from UIUtils constants or from the on/off arguments.
 */
public class StatefulView extends View {

	public StatefulView(Context context) {
		super(context);
	}

	/**
	 * on is the normal colour and off the pressed/focused colour. Here both drawables also get
	 * bounds of width x height.
	 */
	public StateListDrawable getAnnouncmentBGDrawableButton(int on, int off, int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable newDrawable = new ColorDrawable(on);
		ColorDrawable pressedDrawable = new ColorDrawable(off);

		newDrawable.setBounds(0, 0, width, height);
		pressedDrawable.setBounds(0, 0, width, height);

		// The order matters: the first match wins. A pressed, enabled view gets the pressed
		// drawable. An enabled, focused one also gets it. An enabled, idle one gets the normal
		// drawable. The empty set matches every state, so it must stay last as the fallback.
		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		// Only reached by a focused view that is disabled, since an enabled focused view already
		// matched the second entry.
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getBlueColorDrawableButton(int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable newDrawable = new ColorDrawable(UIUtils.BG_BLUE);
		ColorDrawable pressedDrawable = new ColorDrawable(UIUtils.BG_BLUE_PRESSED);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getCNRedColorDrawableButton(int width, int height, float radius) {
		StateListDrawable bg = new StateListDrawable();

		// Both states come from UIUtils.getRoundCornerBackground with identical arguments apart
		// from the red colour, so only the shade changes on press.
		LayerDrawable newDrawable = UIUtils.getRoundCornerBackground(true, true, true, true, radius, UIUtils.CN_BG_RED, UIUtils.CN_BG_RED, 1);
		LayerDrawable pressedDrawable = UIUtils.getRoundCornerBackground(true, true, true, true, radius, UIUtils.CN_BG_RED_PRESSED, UIUtils.CN_BG_RED_PRESSED,
				1);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getGrayColorDrawableButton(int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable newDrawable = new ColorDrawable(UIUtils.LINE_COLOR);
		ColorDrawable pressedDrawable = new ColorDrawable(UIUtils.LINE_PRESSED_COLOR);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getGrayListViewDrawableButton(int on, int off, int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		// The states differ only in the on/off colour; the same UIUtils.LINE_COLOR and
		// STROKE_WIDTH arguments are passed to both.
		LayerDrawable newDrawable = UIUtils.getRoundCornerBackground(false, false, false, false, 0, on, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH);
		LayerDrawable pressedDrawable = UIUtils.getRoundCornerBackground(false, false, false, false, 0, off, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getGreenColorDrawableButton(int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable newDrawable = new ColorDrawable(UIUtils.BG_GREEN);
		ColorDrawable pressedDrawable = new ColorDrawable(UIUtils.BG_GREEN_PRESSED);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getListViewBackgroundDrawableButton(int on, int off, int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		// Same shape as the list view background above, but with zeros in place of the line colour
		// and stroke width arguments.
		LayerDrawable newDrawable = UIUtils.getRoundCornerBackground(false, false, false, false, 0, on, 0, 0);
		LayerDrawable pressedDrawable = UIUtils.getRoundCornerBackground(false, false, false, false, 0, off, 0, 0);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getRechargeGrayColorDrawableButton(int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		// Both states use BG_GRAY_PRESSED, so pressing shows no visible change.
		ColorDrawable newDrawable = new ColorDrawable(UIUtils.BG_GRAY_PRESSED);
		ColorDrawable pressedDrawable = new ColorDrawable(UIUtils.BG_GRAY_PRESSED);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	public StateListDrawable getRedColorDrawableButton(int width, int height) {
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable newDrawable = new ColorDrawable(UIUtils.BG_RED);
		ColorDrawable pressedDrawable = new ColorDrawable(UIUtils.BG_RED_PRESSED);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.ENABLED_STATE_SET, newDrawable);
		bg.addState(View.FOCUSED_STATE_SET, pressedDrawable);
		bg.addState(View.EMPTY_STATE_SET, newDrawable);

		return bg;
	}

	/**
	 * bg must hold at least three resource ids: [0] normal, [1] focused and [2] pressed. Each call
	 * decodes all three bitmaps again.
	 */
	public StateListDrawable setbg(Integer[] bg, int width, int height) {
		StateListDrawable newDrawable = new StateListDrawable();
		BitmapDrawable d1 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bg[0]));
		BitmapDrawable d2 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bg[1]));
		BitmapDrawable d3 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bg[2]));

		// Same order as the other methods, but focused states get d2 instead of sharing the
		// pressed image, so focus and press look different.
		newDrawable.addState(View.PRESSED_ENABLED_STATE_SET, d3);
		newDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, d2);
		newDrawable.addState(View.ENABLED_STATE_SET, d1);
		newDrawable.addState(View.FOCUSED_STATE_SET, d2);
		newDrawable.addState(View.EMPTY_STATE_SET, d1);

		return newDrawable;

	}

}
