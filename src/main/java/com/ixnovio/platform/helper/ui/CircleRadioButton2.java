/*
 * A round radio indicator that shows its checked state only through its background drawable,
 * looked up by name through KNPlatformResource on each setChecked call. Until setChecked runs, no
 * background is set.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.View;

import com.ixnovio.platform.resource.KNPlatformResource;

class CircleRadioButton2 extends View{

	private boolean isChecked = false;

	public CircleRadioButton2(Context context) {
		super(context);
	}
	
	public void setChecked(boolean checked) {
		isChecked = checked;
		if (isChecked) {
			setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_uploader_radio_pressed"));
		} else {
			setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_uploader_radio"));
		}
	}
}
