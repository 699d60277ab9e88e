/*
 * Builds a gender-editing screen inside the dashboard activity and sends the chosen value to the
 * server. The constructor copies the activity's content size and scale factors once. createView
 * must run next: it creates the root layout that buildGenderView fills and getFrameBound returns,
 * and the radio group that resetGender reads. Tapping save calls resetGender, which tells the
 * activity's handler to show a progress dialog and queues a request built by GenderEditModel. On
 * success it returns to the profile view and pushes the new gender into it, while the back view
 * returns to the profile view without sending anything.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GenderEditView {
	private static final String TAG = "CNGenderEditView";
	private KNPlatformDashboardActivity activity;
	private RelativeLayout frameBound;
	private boolean isLandscape;

	private Handler handler;

	/**
	 * Content size and scale factors are read once at construction, so a later rotation or resize
	 * is not picked up by a view built from this instance.
	 */
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	/**
	 * Initial selection passed by the caller and used only to preset the radio buttons;
	 * resetGender reads the current choice from group instead.
	 */
	private int gender;
	private CustomRadioGroup group;
	private RelativeLayout hint;

	public GenderEditView(KNPlatformDashboardActivity activity, Handler handler, int gender) {
		this.activity = activity;
		this.handler = handler;
		this.gender = gender;

		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();		
	}

	/**
	 * Lays out a title, a gray rounded panel holding the radio group and a tip row, and the save
	 * button on frameBound; it dereferences frameBound, so only createView should call it.
	 */
	private void buildGenderView() {
		this.activity.getBackView().setVisibility(View.VISIBLE);
		int tileWidth = (int) (121 * scale_h);
		int tileHeight = (int) (32 * scale_h);

		// Worked layout with height_ 1000 and both scales 1: the panel spans y 80 to 875 (1000 -
		// 205 = 795 tall), and the save button spans y 880 to 980, leaving a 5 px gap.
		int frameBoundWidth = (int) (width_ - 40 * scale_w);
		int frameBoundHeight = height_ - (int) (205 * scale_h);
		int button1Width = (int) (width_ - 40 * scale_w);
		
		int button1Height = (int) (100 * scale_h);
		int genderHeight = (int) (80 * scale_h);
		int hintHeight = (int) (120 * scale_h);
		int icon2Width = 0;
		int icon2Height = 0;
		// One scale factor serves both sides so the icon stays square; landscape picks the height
		// scale, portrait the width scale.
		if(isLandscape){
			icon2Width = (int) (30 * scale_h);
			icon2Height = (int) (30 * scale_h);
		}else{
			icon2Width = (int) (30 * scale_w);
			icon2Height = (int) (30 * scale_w);
		}
		int icon2LeftMargin = (int) (10 * scale_w);

		int tipsTextSize = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);

		RelativeLayout frameBound2 = new RelativeLayout(activity);
		frameBound2.setBackgroundDrawable(
				UIUtils.getRoundCornerBackground(
						true,
						true,
						true,
						true,
						isLandscape?5 * scale_h:5 * scale_w,
								UIUtils.CN_BG_GRAY,
								UIUtils.CN_BG_GRAY,
								1));
		RelativeLayout.LayoutParams frameBound2Params = new RelativeLayout.LayoutParams(frameBoundWidth, frameBoundHeight);
		frameBound2Params.topMargin = (int) (80 * scale_h);
		frameBound2Params.leftMargin = (int) (20 * scale_w);

		TextView tile = new TextView(activity);
		tile.setText(KNPlatformResource.getInstance().getString(activity, "k9_reset_gender_label_text"));
		tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
		tile.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
		tile.getPaint().setFakeBoldText(true);
		
		RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(tileWidth, tileHeight);
		tileParams.topMargin = (int) (24 * scale_h);
		tileParams.leftMargin = (int) (40 * scale_w);
		// The title goes straight on the root, above the panel's 80*scale_h top margin, while the
		// group and hint are placed inside frameBound2 with margins relative to that panel.
		this.frameBound.addView(tile, tileParams);

		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(frameBoundWidth, genderHeight);
		groupParams.leftMargin = (int) (20 * scale_w);
		groupParams.topMargin = (int) (20 * scale_h);

		group = new CustomRadioGroup(activity, frameBoundWidth, genderHeight, false);
		if(this.gender != 0){
			group.setCheckedButton(this.gender);
		}else{
			group.setCheckedButton(0);
		}

		frameBound2.addView(group,groupParams);

		//hint
		hint = new RelativeLayout(activity);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(frameBoundWidth, hintHeight);
		hintParams.topMargin = (int) (120 * scale_h);
		hintParams.leftMargin = (int) (20 * scale_w);
		
		RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(icon2Width, icon2Height);
		icon2Params.leftMargin = icon2LeftMargin;
		icon2Params.topMargin = 0;
		
		ImageView icon2 = new ImageView(activity);
		icon2.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_tips_icon"));
		this.hint.addView(icon2, icon2Params);

		TextView loginTips = new TextView(activity);
		loginTips.setText(
				KNPlatformResource.getInstance().getString(activity, "k9_reset_gender_tips_text"));
		loginTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsTextSize);
		loginTips.setGravity(Gravity.LEFT | Gravity.TOP);
		loginTips.setBackgroundColor(Color.TRANSPARENT);

		// The icon starts 10*scale_w from the hint's left edge, so starting the text at 30*scale_w
		// plus the icon width leaves a 20*scale_w gap; the width subtracts the icon and that gap
		// from the panel width.
		RelativeLayout.LayoutParams loginTipsParams = new RelativeLayout.LayoutParams((int)(frameBoundWidth - icon2Width - 20 * scale_w), hintHeight);
		loginTipsParams.leftMargin = (int) (30 * scale_w + icon2Width);
		loginTipsParams.topMargin = 0;

		this.hint.addView(loginTips, loginTipsParams);
		frameBound2.addView(this.hint, hintParams);

		RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams(button1Width, button1Height);
		button1Params.leftMargin = (int) (20 * scale_w);
		// Measured from the root's top, so the button's position depends on height_ rather than on
		// where the panel ends.
		button1Params.topMargin = (int) (height_ - 120 * scale_h);

		CustomButton button1 = new CustomButton(activity);
		button1.setText(
				KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		button1.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(
				button1,
				this.isLandscape,
				scale_w, scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR,
				UIUtils.BUTTON_STROKE_LARGE,
				UIUtils.BUTTON_STROKE_SMALL);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                resetGender();
			}
		});

		// Children added later draw on top in a RelativeLayout, so the panel covers the title and
		// the button covers the panel wherever they overlap.
		this.frameBound.addView(frameBound2, frameBound2Params);
		this.frameBound.addView(button1, button1Params);
		
		/*--设置返回监听处理--*/
		this.activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back only switches views; the radio selection is discarded and no request is
				// sent.
				activity.setToProfileView();
			}
		});
	}

	/**
	 * Must run before getFrameBound or resetGender: it creates the root sized to the stored
	 * content size, then builds the children into it.
	 */
	public void createView(){
		this.frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		buildGenderView();
	}
	
	/**
	 * Returns null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	/**
	 * 修改性别
	 */
	public void resetGender() {
		// Reads group, so the view must have been built; uid and token fall back to empty strings
		// when none are stored, and the request is still sent with them.
		GenderEditModel model = new GenderEditModel();
		//设置手机信息
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());

		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());

		String uId = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		// The radio group's current selection, which may differ from the gender passed to the
		// constructor.
		model.setSex(this.group.getIndex());
		model.setUid(uId);
		model.setToken(token);

		// 11: show loading, 12: dismiss loading
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		KLog.d(TAG, model.toUrl());

		RequestQueue queue = SharedRequestQueue.get(activity);
		// On a transport failure the progress dialog is hidden before the error dialog shows, so
		// the screen is not left blocked.
		Response.ErrorListener errListener=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
				arg0.printStackTrace();
			}
		};

		Map< String,String> headers = new HashMap< String, String>();
		CustomVolleyRequest jsonObjectRequest = new CustomVolleyRequest(model.toUrl(), headers,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Hidden first on every response path, including the early return below.
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);

				KLog.d(TAG, jsonObj.toString());
				// Three outcomes: no error key shows a server-error dialog; codes 1 to 19 show the
				// message and log out when the dialog's callback fires; all other codes go through
				// the switch.
				if (jsonObj.has("error")) {
					// optInt yields 0 when the value is not a number, so such a reply is handled
					// as success.
					int errCode = jsonObj.optInt("error");
					if (errCode > 0 && errCode < 20) {
						String msg = jsonObj.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
						// Returning here skips the switch, so these codes never reach the generic
						// error dialog.
						return;
					}

					String msg;
					switch(errCode) {
					case 0:
						LYPlatformAnalytics.onEvent(activity, "update_gender", null);

						String thumb = jsonObj.optString("thumb");
						// An empty or missing thumb keeps the previously stored value.
						if (!TextUtils.isEmpty(thumb)) {
							PreferenceUtils.saveString(activity, "thumb", thumb);
						}
						Intent intent = new Intent();
						// Taken from the model built before the request, not re-read from the
						// group, so a change made while waiting is neither sent nor shown.
						intent.putExtra("gender", model.getSex());

						// The activity switches first so cnProfileView is the visible profile
						// screen before its Gender entry is updated from the intent and redrawn.
						activity.setToProfileView();
						activity.cnProfileView.updateView("Gender", intent);
						activity.cnProfileView.getFrameBound().invalidate();
						break;
					// Negative codes and codes of 20 or more land here and show the server's
					// message, or an empty one.
					default:
						msg= jsonObj.optString("msg");
						if (TextUtils.isEmpty(msg)) {
							msg = "";
						}
						CommonDialog.onErrorCode(activity, msg);
					}
				}else{
					CommonDialog.onServerError(activity);
				}
			}
		}, errListener);

		queue.add(jsonObjectRequest);
	}
}
