/*
 * Defines three screen-location codes and a static call that hands the chosen code to the ad
 * manager's showAd.
 */
package com.ixnovio.platform.api.ad;

import com.ixnovio.platform.ad.AdManager;

public class AdView {

	public static final int CENTER = 0;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;

	public static void popupAd(int location) {
		AdManager.getInstance().showAd(location);
	}
}
