/*
 * Builds a row of three mutually exclusive options (other, male, female), each a circular button
 * followed by a label, placed with absolute margins. The constructor splits the width into three
 * equal thirds and centres each button-and-label pair on its third. Touches are handled by the
 * group as a whole rather than by each button. A down event picks an option from its x position,
 * and setCheckedButton checks exactly one button and records its index. The initial state is index
 * 0 with the first button checked. Text colour is white or black depending on isTransparent.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

@SuppressLint("ViewConstructor")
public class CustomRadioGroup extends RelativeLayout {

	private TextView maleText;
	private TextView femaleText;
	private TextView naText;
	private int index = 0;

	private CircleRadioButton2 male;
	private CircleRadioButton2 female;
	private CircleRadioButton2 naButton;

	public CustomRadioGroup(Context context, int width, int height, boolean isTransparent) {
		super(context);
		// All sizes come from height and width. For width 720 and height 96 this gives radioHeight
		// 40, textWidth 180, totalWidth 220, textSize 36 and space 12.
		int radioHeight = (int) (height * 5 / 12f);
		int textWidth = (int) (width / 4.0f);
		int totalWidth = radioHeight + textWidth;
		int textSize = (int) (height * 3 / 8f);
		int space = (int) (height / 8f);

		RelativeLayout.LayoutParams nalayoutParams = new RelativeLayout.LayoutParams(textWidth, height);
		// Each label starts right after its button. The pair is centred on its third's centre
		// (width/6, width/2, 5*width/6) and shifted left by space/2. For width 720 the first
		// centre is 120, so the button's left is 120-110-6 = 4 and the label's left is 44.
		nalayoutParams.leftMargin = (int) (width / 6.0 - totalWidth / 2.0f - space / 2.0f + radioHeight);
		nalayoutParams.topMargin = 0;

		RelativeLayout.LayoutParams maleLayoutParams = new RelativeLayout.LayoutParams(textWidth, height);
		maleLayoutParams.leftMargin = (int) (width / 2.0 - totalWidth / 2.0f - space / 2.0f + radioHeight);
		maleLayoutParams.topMargin = 0;

		RelativeLayout.LayoutParams femaleLayoutParams = new RelativeLayout.LayoutParams(textWidth, height);
		femaleLayoutParams.leftMargin = (int) (width * 5 / 6.0 - totalWidth / 2.0f - space / 2.0f + radioHeight);
		femaleLayoutParams.topMargin = 0;

		RelativeLayout.LayoutParams naButtonParams = new RelativeLayout.LayoutParams(radioHeight, radioHeight);
		naButtonParams.leftMargin = (int) (width / 6.0 - totalWidth / 2.0f - space / 2.0f);
		// Centres the circle vertically, e.g. (96-40)/2 = 28.
		naButtonParams.topMargin = (int) ((height - radioHeight) / 2.0f);

		RelativeLayout.LayoutParams maleButtonParams = new RelativeLayout.LayoutParams(radioHeight, radioHeight);
		maleButtonParams.leftMargin = (int) (width / 2.0 - totalWidth / 2.0f - space / 2.0f);
		maleButtonParams.topMargin = (int) ((height - radioHeight) / 2.0f);

		RelativeLayout.LayoutParams femaleButtonParams = new RelativeLayout.LayoutParams(radioHeight, radioHeight);
		femaleButtonParams.leftMargin = (int) (width * 5 / 6.0 - totalWidth / 2.0f - space / 2.0f);
		femaleButtonParams.topMargin = (int) ((height - radioHeight) / 2.0f);

		// na
		naText = new TextView(context);
		naText.setSingleLine();
		naText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		naText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		naText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_other"));
		naText.setTextColor(isTransparent ? UIUtils.BG_WHITE : UIUtils.BG_BLACK);
		// The left padding puts a gap of space pixels between the circle and the text.
		naText.setPadding(space, 0, 0, 0);
		naButton = new CircleRadioButton2(context);
		addView(naButton, naButtonParams);
		naButton.setChecked(true);
		addView(naText, nalayoutParams);

		// male
		maleText = new TextView(context);
		maleText.setSingleLine();
		maleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		maleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		maleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_male"));
		maleText.setTextColor(isTransparent ? UIUtils.BG_WHITE : UIUtils.BG_BLACK);
		maleText.setPadding(space, 0, 0, 0);
		male = new CircleRadioButton2(context);
		addView(male, maleButtonParams);
		male.setChecked(false);
		addView(maleText, maleLayoutParams);

		// female

		femaleText = new TextView(context);
		femaleText.setSingleLine();
		femaleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		femaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		femaleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_female"));
		femaleText.setTextColor(isTransparent ? UIUtils.BG_WHITE : UIUtils.BG_BLACK);
		femaleText.setPadding(space, 0, 0, 0);
		female = new CircleRadioButton2(context);
		addView(female, femaleButtonParams);
		female.setChecked(false);
		addView(femaleText, femaleLayoutParams);

	}

	/**
	 * 0 is other, 1 is male and 2 is female, as last set by a touch or by setCheckedButton.
	 */
	public int getIndex() {
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Anything up to the right edge of the first label selects 0, anything at or past the
			// female button's left edge selects 2, and the rest selects 1. Down events return true
			// so the choice happens on press; all other actions go to RelativeLayout.
			if (event.getX() <= naText.getRight()) {
				setCheckedButton(0);
			} else if (event.getX() >= female.getLeft()) {
				setCheckedButton(2);
			} else {
				setCheckedButton(1);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void setCheckedButton(int index) {
		// A value other than 1 or 2 checks the first button, but index keeps the value that was
		// passed, so getIndex returns it.
		this.index = index;
		switch (index) {
		case 0:
			naButton.setChecked(true);
			male.setChecked(false);
			female.setChecked(false);
			break;
		case 1:
			naButton.setChecked(false);
			male.setChecked(true);
			female.setChecked(false);
			break;
		case 2:
			naButton.setChecked(false);
			male.setChecked(false);
			female.setChecked(true);
			break;

		default:
			naButton.setChecked(true);
			male.setChecked(false);
			female.setChecked(false);
			break;
		}
	}
}
