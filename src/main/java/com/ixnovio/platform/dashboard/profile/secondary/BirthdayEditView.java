/*
 * Shows a date picker with a save button inside the dashboard and sends the chosen birthday to the
 * server. createView creates the root layout and calls buildBirthdayView to fill it; getFrameBound
 * then hands that layout to the activity. Saving goes through resetBirthday. It checks the year,
 * builds a BirthdayEditModel from device data and stored login values, shows a progress dialog
 * through the handler and queues a Volley request. The response either refreshes the profile view,
 * logs out on user errors or shows an error dialog.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class BirthdayEditView {
	private static final String TAG = "BirthdayEditView";
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;

	/**
	 * Screen size and scale factors are read once in the constructor. Later changes in the
	 * activity's dimensions are not picked up by the layout math below.
	 */
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private String birthday;

	/**
	 * Set by the picker's change listener. isDateSet stays false until the user moves the picker,
	 * and the response handler refreshes the profile view only when it is true.
	 */
	private boolean isDateSet;
	private int year;
	private int month;
	private int day;

	public BirthdayEditView(KNPlatformDashboardActivity ac,
			Handler handlerForView, String birthday) {
		activity = ac;
		handler = handlerForView;

		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		this.birthday = birthday;
	}

	/**
	 * Adds views to frameBound, so it relies on createView having created that layout first.
	 */
	public void buildBirthdayView() {

		activity.getBackView().setVisibility(View.VISIBLE);

		// The width leaves a 20-unit margin on each side. The frame ends at height minus 125
		// scaled units, which is 5 above the save button. The button starts at height minus 120
		// and is 100 tall, leaving 20 below it.
		int frameWidth = (int) (width_ - 40 * scale_w);
		int frameHeight = height_ - (int) (145 * scale_h);
		int buttonHeight = (int) (100 * scale_h);
		int buttonWidth = (int) (width_ - 40 * scale_w);

		RelativeLayout frameFrom = new RelativeLayout(activity);
		frameFrom.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
				true, true, true, 5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		RelativeLayout.LayoutParams lpTimetoSend = new RelativeLayout.LayoutParams(
				frameWidth, frameHeight);
		lpTimetoSend.topMargin = (int) (20 * scale_h);
		lpTimetoSend.leftMargin = (int) (20 * scale_w);

		final DatePicker datePicker = new DatePicker(activity);
		String[] strArray = new String[3];
		// A valid stored birthday is split on '/' as month, day, year. The month is lowered by one
		// because the picker counts months from zero, so month 3 becomes index 2.
		if (TextChecker.isFormatedDate(birthday)) {
			strArray = birthday.split("/");
			strArray[0] = String.valueOf(Integer.valueOf(strArray[0]) - 1); // Android的月份从0开始
		} else {
			// Without a valid stored birthday the picker starts at today. Date.getMonth is already
			// zero-based and needs no change, while getYear counts from 1900.
			Date date = new Date();
			strArray[2] = String.valueOf(date.getYear() + 1900);
			strArray[0] = String.valueOf(date.getMonth());
			strArray[1] = String.valueOf(date.getDate());
		}
		datePicker.init(Integer.valueOf(strArray[2]),
				Integer.valueOf(strArray[0]), Integer.valueOf(strArray[1]),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int y, int mo,
							int d) {
						// month keeps the one-based value. These fields are separate from the
						// values the save button reads straight from the picker.
						isDateSet = true;
						year = y;
						month = mo + 1; // Android 的月份默认从0开始
						day = d;
					}
				});
		RelativeLayout.LayoutParams lpTimeText = new RelativeLayout.LayoutParams(
				frameWidth, frameHeight);
		lpTimeText.topMargin = 0;
		lpTimeText.leftMargin = (int) (20 * scale_w);
		frameFrom.addView(datePicker, lpTimeText);

		CustomButton saveBtn = new CustomButton(activity);
		saveBtn.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_save"));
		saveBtn
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE
						* scale_h);
		saveBtn.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(saveBtn, isLandscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		// Reads the picker directly when clicked and adds one to its zero-based month before
		// calling resetBirthday.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetBirthday(datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth());
			}
		});

		RelativeLayout.LayoutParams lpSend = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		lpSend.leftMargin = (int) (20 * scale_w);
		lpSend.topMargin = (int) (height_ - 120 * scale_h);

		frameBound.addView(frameFrom, lpTimetoSend);
		frameBound.addView(saveBtn, lpSend);

		// The back view, made visible above, returns to the profile view without saving.
		activity.getBackView().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						activity.setToProfileView();
					}
				});

	}

	/**
	 * Must run before getFrameBound is used, because frameBound stays null until this method sets
	 * it.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lpFb = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setLayoutParams(lpFb);
		buildBirthdayView();
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	// {"error":0, "msg":""}
	@SuppressWarnings("deprecation")
	public void resetBirthday(final int year, final int month, final int day) {

		// Rejects any year from last year onward. If the current year is Y, then Y−1 and Y are
		// refused and Y−2 is the latest accepted. In that case only a toast is shown and nothing
		// is sent.
		if (year + 1 >= Calendar.getInstance().get(Calendar.YEAR)) {
			Toast.makeText(
					activity,
					KNPlatformResource.getInstance().getString(activity,
							"k9_reset_birthday_error_toast"),
					Toast.LENGTH_LONG).show();
			return;
		}

		// 2011-02-02
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Month and day are not zero-padded here; month 3 and day 5 give "-3-5". The parse below
		// accepts this, and the model later writes the padded form.
		final String dobDateString = year + "-" + month + "-" + day;

		// REQUST DATA
		BirthdayEditModel model = new BirthdayEditModel();

		// The device fields feed both the packed parameters and the request signature, so all of
		// them are set before toUrl is called.
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(KNPlatform.getInstance().getAppVer() + "");
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		// Device
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());

		// Uid and token come from preferences and default to empty strings when nothing is stored.
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");

		// Update data
		try {
			// If parsing fails, the exception is only printed and the model's birthday stays
			// unset.
			model.setBirthday(sdf.parse(dobDateString));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		model.setUid(uid);
		model.setToken(token);

		// open the progress circle
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		// Each toUrl call recomputes the signature, and the URL is built again below for the
		// actual request.
		KLog.d(TAG, model.toUrl());

		final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				// close the progress circle
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				KLog.d(TAG, object.toString());

				// If the "error" key is missing, optInt returns 0 but has() is false, so the
				// response goes to the error branch.
				int error = object.optInt("error");
				if (object.has("error") && error == 0) {
					// Update birthday
					if (isDateSet) {
						Intent intent = new Intent();
						intent.putExtra("year", year);
						intent.putExtra("month", month);
						intent.putExtra("day", day);
						activity.setToProfileView();
						// Passes the one-based month that was sent. invalidate makes the profile
						// layout redraw with the new value.
						activity.cnProfileView.updateView("Birthday", intent);
						activity.cnProfileView.getFrameBound().invalidate();
					}

					LYPlatformAnalytics.onEvent(activity, "update_birthday",
							null);
				} else {
					// Codes 1 to 19 count as user-info errors, and the dialog's callback logs the
					// user out. Any other nonzero code, or a missing error key, shows the server's
					// "msg" text if that key exists, or a generic server error if it does not.
					if (error > 0 && error < 20) {
						// user info error. logout
						String errorMsg = object.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity,
								errorMsg, new CommonDialog.CommonDialogCallback() {

									@Override
									public void callback() {
										LoginController.getInstance().logout(
												activity, handler);
									}
								}, false);
					} else {
						if (object.has("msg")) {
							String errorMsg = TextUtils.isEmpty(object
									.optString("msg")) ? ""
									: object.optString("msg");
							CommonDialog.onErrorCode(activity, errorMsg);
						} else {
							CommonDialog.onServerError(activity);
						}
					}
				}
			}
		};

		// Failed requests also close the progress dialog first, so the dialog opened before
		// queueing is closed on both paths.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// close the progress circle
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		RequestQueue requestQueue = SharedRequestQueue.get(activity);

		// The parameter map is empty because everything the server needs travels in the URL from
		// toUrl.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		CustomVolleyRequest jsonRequest = new CustomVolleyRequest(
				model.toUrl(), paramsMap, responseListener, errorListener);

		requestQueue.add(jsonRequest);
	}
}
