/*
 * Builds the dashboard screen for changing the user's nickname and sends the change to the server.
 * The constructor copies orientation, content size and scale factors from the activity. createView
 * then makes the root frame and lays out a title image, a rounded container holding one text
 * field, and a save button, all sized from those copies. Save runs submitNameEdit, which fills a
 * request model, shows a progress dialog through the caller's handler and queues a request. The
 * reply returns to the profile view with the new name, shows an error, or offers a logout.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

public class NicknameEditView {

	private static final String TAG = "NicknameEditView";
	
	private KNPlatformDashboardActivity activity;
	
	private RelativeLayout frameBound;
	
	private EditText nickname;
	
	/**
	 * Copied from the activity once in the constructor, like the sizes and scales below, so
	 * layouts built later use these snapshots instead of reading the activity again.
	 */
	private boolean isLandscape;
	
	private int width_;
	private int height_;
	
	private float scale_w;
	private float scale_h;
	
	/**
	 * Caller's handler: submitNameEdit posts the show and hide progress messages to it, and the
	 * logout callback receives it too.
	 */
	private Handler handler;


	
	public NicknameEditView(KNPlatformDashboardActivity activity, Handler handler) {
		
		this.activity = activity;
		
		this.handler = handler;
		
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		
	}
	
	/**
	 * Requires createView to have assigned frameBound first, since the title and button are added
	 * to it directly. Widths scale by scale_w, heights and text size by scale_h; the label width
	 * also uses scale_h, so the title image keeps its 123:32 shape.
	 */
	public void buildNicknameEditView() {
		
		activity.getBackView().setVisibility(View.VISIBLE);
		
		final int labelWidth = (int) (123.0f * scale_h);
		final int labelHeight = (int) (32.0f * scale_h);
		// With width_ 720 and scale_w 1, the container is 680 wide and the field 640, so the
		// field, placed 20 in from the container's left edge, also leaves 20 on its right.
		final int layoutWidth = (int) (width_ - 40.0f * scale_w);
		// With height_ 1000 and scale_h 1 the container spans 80 to 875, ending 5 above the save
		// button, which runs from 880 to 980 and so ends 20 above the frame's bottom.
		final int layoutHeight = height_ - (int) (205.0f * scale_h);
		final int editWidth = (int) (width_ - 80.0f * scale_w);
		final int editHeight = (int) (80.0f * scale_h);
		final int buttonWidth = (int) (width_ - 40.0f * scale_w);
		final int buttonHeight = (int) (100.0f * scale_h);

		final int editTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		
		RelativeLayout containerLayout = new RelativeLayout(activity);
		containerLayout.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true,
				true, 
				true,
				true,
				isLandscape ? 5.0f * scale_h : 5.0f * scale_w,
				UIUtils.CN_BG_GRAY,
				UIUtils.CN_BG_GRAY,
				1
		));
		
		RelativeLayout.LayoutParams layoutParamsContainer = new RelativeLayout.LayoutParams(
				layoutWidth,
				layoutHeight
				);
		layoutParamsContainer.topMargin = (int) (80.0f * scale_h);
		layoutParamsContainer.leftMargin = (int) (20.0f * scale_w);
		
		
		ImageView titleImage = new ImageView(activity);
		titleImage.setBackgroundResource(KNPlatformResource
				.getInstance().getDrawableResourceId(
						activity, "k9_dashboard_change_nickname"));
		RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(labelWidth,
				labelHeight);
		layoutParamsTitle.topMargin = (int) (24.0f * scale_h);
		layoutParamsTitle.leftMargin = (int) (40.0f * scale_w);
		
		// The title goes straight into frameBound: its top margin of 24 plus height of 32 ends at
		// 56, above the container's start at 80 (scale_h 1).
		frameBound.addView(titleImage, layoutParamsTitle);
		
		nickname = new EditText(activity);
		nickname.setHint(KNPlatformResource
				.getInstance().getString(activity,
						"k9_reset_nickname_hint_text"));
		nickname.setHintTextColor(UIUtils.HINT_COLOR);
		nickname.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(
						activity, 
						"k9_edit_box"));
		nickname.setGravity(Gravity.CENTER_VERTICAL);
		nickname.setPadding((int) (20.0f * scale_w), 0, 0, 0);
		nickname.setSingleLine();
		nickname.setTextColor(UIUtils.TEXT_COLOR);
		nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);

		RelativeLayout.LayoutParams layoutParamsNickname = 
				new RelativeLayout.LayoutParams(editWidth, editHeight);
		layoutParamsNickname.topMargin = (int) (20.0f * scale_h);
		layoutParamsNickname.leftMargin = (int) (20.0f * scale_w);
		
		containerLayout.addView(nickname, layoutParamsNickname);

		TextView save = new TextView(activity);
		save.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(
						activity, 
						isLandscape 
						? "k9_dashboard_save_button_landscape" 
								: "k9_dashboard_save_button"
				));
		
		// Save does no checks of its own; submitNameEdit ignores the tap when the field is empty.
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitNameEdit();
				
			}
		});
		
		RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(
				buttonWidth, 
				buttonHeight
				);
		layoutParamsButton.leftMargin = (int) (20 * scale_w);
		layoutParamsButton.topMargin = (int) (height_ - 120 * scale_h);
		
		frameBound.addView(save, layoutParamsButton);
		
		frameBound.addView(containerLayout, layoutParamsContainer);
		
		// Setting the shared back view's listener replaces the one set by the previous screen, so
		// back leads to the profile view from here.
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
	}
	
	/**
	 * Builds a fresh root on each call, so calling it again discards the earlier frame and text
	 * field; getFrameBound returns null until this has run.
	 */
	public void createView() {
		
		frameBound = new RelativeLayout(activity);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width_,
				height_);
		
		frameBound.setLayoutParams(params);
		
		buildNicknameEditView();
		
	}
	
	public RelativeLayout getFrameBound() {
		
		return frameBound;
	}
	
	/**
	 * An empty field returns with no request and no message. Otherwise the model gets device
	 * fields from KNPlatform, the user id and token read from preferences (empty strings if
	 * absent) and the raw field text. A request to the model's URL then goes onto the shared
	 * Volley queue.
	 */
	public void submitNameEdit() {
		
		if ( !TextUtils.isEmpty(nickname.getText()) ) {
			
			final NicknameEditModel model = new NicknameEditModel();
			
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
			
			final String user_id = PreferenceUtils.loadString(activity, "user_id", "");
			final String login_token = PreferenceUtils.loadString(activity, "login_token", "");
			
			model.setUid(user_id);
			model.setName(nickname.getText().toString());
			model.setToken(login_token);
			
			// Both listeners below send HIDE_PROGRESS_DIALOG first, so this dialog is closed on
			// success and on failure alike.
			handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
			
			KLog.d(TAG, model.toUrl());
			
			RequestQueue queue = SharedRequestQueue.get(activity.getApplicationContext());
			Response.ErrorListener error = new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError e) {
					
					handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
					CommonDialog.onRequsetError(activity);
					e.printStackTrace();
					
				}
			};
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
	
				@Override
				public void onResponse(JSONObject object) {
					
					handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
					
					KLog.d(TAG, object.toString());
					
					// A reply without an error key counts as a server fault; otherwise the code
					// picks one of three outcomes.
					if ( !object.has("error") ) {
						CommonDialog.onServerError(activity);
					} else {
						
						int error_code = object.optInt("error");
						
						// Codes 1 to 19 show the server's msg in a dialog whose callback logs the
						// user out through LoginController; error 5 lands here, while 20 falls to
						// the default branch below.
						if ( error_code > 0 && error_code < 20 ) {
							
							String errInfo = object.optString("msg");
							
							CommonDialog.onErrorCodeWithCallback(
									activity, 
									errInfo, 
									new CommonDialog.CommonDialogCallback() {
								
										@Override
										public void callback() {
											LoginController.getInstance().logout(activity,handler);
										}
									},
									false
									);
							
						} else {
							
							String errInfo = object.optString("msg");
							
							switch (error_code) {
							
								// Zero is success: an analytics event is logged, the view switches
								// back to the profile, and the profile view gets the name under
								// the Nickname key and is redrawn. The name is read back from the
								// model and passed through Uri.decode first.
								case 0:
									
									LYPlatformAnalytics.onEvent(activity, "update_nickname", null);
									
									Intent data = new Intent();
									data.putExtra("nickname", Uri.decode(model.getName()));
									activity.setToProfileView();
									activity.cnProfileView.updateView("Nickname", data);
									activity.cnProfileView.getFrameBound().invalidate();
								break;
			
								default:
									CommonDialog.onErrorCode(activity, 
											TextUtils.isEmpty(errInfo) ? "" : errInfo);
								break;
							
							}
							
						}
			
					}
				}
			};
			
			// No extra parameters are added; the model's fields reach the request only through
			// model.toUrl().
			HashMap<String, String> params = new HashMap<String, String>();
			
			CustomVolleyRequest quest = new CustomVolleyRequest(
					model.toUrl(),
					params,
					listener,
					error
					);
			
			queue.add(quest);
			
		}
		
	}
}
