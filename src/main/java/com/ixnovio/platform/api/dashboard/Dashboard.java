/*
 * Opens KNPlatformDashboardActivity on a chosen page, passing the ordinal of its PAGE enum under
 * the "page" extra, and manages a floating draggable button held in the static popupWin.
 * showDashboardButton builds a square view one eighth of the screen's shorter side and lets the
 * user drag it while keeping it near the screen bounds. A touch that ends close to where it began
 * opens the profile page. hideDashboardButton dismisses that popup, and every launch method starts
 * from the platform's root activity.
 */
package com.ixnovio.platform.api.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

public class Dashboard {

	/**
	 * There is one shared popup: showDashboardButton returns early while it is showing and
	 * otherwise replaces this reference.
	 */
	public static PopupWindow popupWin;

    public static void hideDashboardButton() {
        if (popupWin != null) {
            if (popupWin.isShowing()) {
            	popupWin.dismiss();
            }
        }
    }
    
	public static void launchCustomServiceChatRoom() {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CSCHAT.ordinal());
		activity.startActivity(intent);
	}

	public static void launchFeedbackPage() {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// This opens the same CSCHAT page as launchCustomServiceChatRoom.
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CSCHAT.ordinal());
		activity.startActivity(intent);
	}

	public static void launchGameCenter() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// When the channel hides the dashboard, the profile page opens instead of the games page.
		if (Channel.dashboardIsHide(activity)) {
			intent.putExtra("page", KNPlatformDashboardActivity.PAGE.PROFILE.ordinal());
		} else {
			intent.putExtra("page", KNPlatformDashboardActivity.PAGE.GAMES.ordinal());
		}
		activity.startActivity(intent);
	}

	public static void launchRechargeCenter() {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CHARGE.ordinal());
		activity.startActivity(intent);
	}

	public static void launchSystemMessage() {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.NOTIFICATION.ordinal());
		activity.startActivity(intent);
	}

	public static void launchUserProfile() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.PROFILE.ordinal());
		activity.startActivity(intent);
	}

	public static void showDashboardButton() {
		if (popupWin != null) {
			if (popupWin.isShowing()) {
				return;
			}
		}

		final Activity activity = KNPlatform.getInstance().getRootActivity();
		RelativeLayout content = new RelativeLayout(activity);

		DisplayMetrics metric = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int screenHeight = metric.heightPixels;
		
		// Using height/8 in landscape and width/8 in portrait takes the shorter side; for example,
		// a 1920x1080 landscape screen gives 1080/8 = 135 px.
		boolean isLand = screenHeight < screenWidth;
		int w = metric.widthPixels / 8;
		int h = metric.heightPixels / 8;

		int viewSize;
		if (isLand) {
			viewSize = (int) (h);
		} else {
			viewSize = (int) (w);
		}
		
		content.setLayoutParams(new RelativeLayout.LayoutParams(viewSize, viewSize));
		content.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_button_icon"));

		content.setOnTouchListener(new View.OnTouchListener() {
			// These track the popup position, starting at 0,0, where showAtLocation places it.
			int mCurrentX = 0;
			int mCurrentY = 0;
			int lastX = 0;
			int lastY = 0;
			private float mDx;
			private float mDy;

			@Override
			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = mCurrentX;
					lastY = mCurrentY;
					// This stores the offset between the popup position and the finger's raw
					// screen point, so moves keep the grab point under the finger.
					mDx = mCurrentX - event.getRawX();
					mDy = mCurrentY - event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					Rect frame = new Rect();
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

					// Each check uses the position left by the previous move. Once past an edge,
					// the popup is pinned to it and only the other axis follows the finger for
					// that event.
					if (mCurrentX < 0) {
						mCurrentY = (int) (event.getRawY() + mDy);
						popupWin.update(0, mCurrentY, -1, -1);
						mCurrentX = 0;
					} else if (mCurrentX > (screenWidth)) {
						mCurrentY = (int) (event.getRawY() + mDy);
						popupWin.update(screenWidth, mCurrentY, -1, -1);
						mCurrentX = screenWidth;
					} else if (mCurrentY < 0) {
						mCurrentX = (int) (event.getRawX() + mDx);
						popupWin.update(mCurrentX, 0, -1, -1);
						mCurrentY = 0;
					} else if (mCurrentY + event.getY() > screenHeight) {
						mCurrentX = (int) (event.getRawX() + mDx);
						popupWin.update(mCurrentX, screenHeight - v.getBottom(), -1, -1);
						mCurrentY = screenHeight - v.getBottom();
					} else {
						mCurrentX = (int) (event.getRawX() + mDx);
						mCurrentY = (int) (event.getRawY() + mDy);
						// Passing -1 for width and height keeps the popup's current size.
						popupWin.update(mCurrentX, mCurrentY, -1, -1);
					}
					break;
				case MotionEvent.ACTION_UP:
					// treat a touch that barely moved as a tap
					if ((Math.abs(lastX - mCurrentX) < 10) && (Math.abs(lastY - mCurrentY) < 10)) {
						launchUserProfile();
						ret = false;
					}
				// ACTION_UP falls through to here, which only breaks.
				default:
					break;
				}
				return ret;
			}

		});
		try {
			popupWin = new PopupWindow(content, viewSize, viewSize);
			popupWin.setBackgroundDrawable(null);
			popupWin.setContentView(content);

			// The popup is placed at the top-left of the activity's decor view; exceptions while
			// creating or showing it are printed and not rethrown.
			popupWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
