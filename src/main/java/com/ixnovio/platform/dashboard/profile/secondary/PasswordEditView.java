/*
 * Builds the dashboard screen for changing the account password and sends the change to the
 * server. The constructor copies orientation, content size and scale factors from the activity.
 * createView creates the root frame and lays out a title label, a rounded container with masked
 * old and new password fields, and a save button. Save checks both fields with TextChecker before
 * calling submitPasswordEdit. That method fills a PasswordEditModel from device data and stored
 * login values, shows a progress dialog through the caller's handler and queues a request, whose
 * reply leads back to the profile view, to an error dialog, or to a logout offer.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

public class PasswordEditView {
	
	private static final String TAG = "PasswordEditView";
	
	private KNPlatformDashboardActivity activity;
	
	private RelativeLayout frameBound;
	
	/**
	 * Kept as fields so the save listener and submitPasswordEdit can read their text after layout.
	 */
	private EditText oldPassword;
	private EditText newPassword;
	
	/**
	 * Snapshots taken once in the constructor, together with the sizes and scales below; later
	 * orientation or size changes are not seen by this object.
	 */
	private boolean isLandscape;
	

	private int width_;
	private int height_;
	
	private float scale_w;
	private float scale_h;
	
	/**
	 * Handler from the caller that receives the progress dialog messages and is handed on to
	 * logout.
	 */
	private Handler handler;
	
	public PasswordEditView(KNPlatformDashboardActivity activity, Handler handler) {
		
		this.activity = activity;
		
		this.handler = handler;
		
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		
	}
	
	/**
	 * Needs frameBound from createView. Widths scale by scale_w, heights and text sizes by
	 * scale_h, and the title label width also uses scale_h.
	 */
	public void buildPasswordEditView() {
		
		activity.getBackView().setVisibility(View.VISIBLE);
		
		final int labelWidth = (int) (122.0f * scale_h);
		final int labelHeight = (int) (32.0f * scale_h);
		final int layoutWidth = (int) (width_ - 40.0f * scale_w);
		// With height_ 1000 and scale_h 1 the container spans 80 to 875. Adding its 80 offset, the
		// old field sits at 100 to 180 and the new one at 190 to 270, and the save button runs 880
		// to 980.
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
		
		
		TextView titleLabel = new TextView(activity);
		titleLabel.setText(
				KNPlatformResource.getInstance()
				.getString(activity, "k9_reset_password_label_text")
				);
		// Raw pixel size, since the value is already scaled; fake bold thickens the glyphs without
		// a bold typeface.
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
		titleLabel.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
		titleLabel.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(labelWidth,
				labelHeight);
		layoutParamsTitle.topMargin = (int) (24.0f * scale_h);
		layoutParamsTitle.leftMargin = (int) (40.0f * scale_w);
		
		
		frameBound.addView(titleLabel, layoutParamsTitle);
		
		oldPassword = new EditText(activity);
		oldPassword.setHint(KNPlatformResource
				.getInstance().getString(activity,
						"k9_reset_password_old_pwd_hint_text"));
		oldPassword.setHintTextColor(UIUtils.HINT_COLOR);
		oldPassword.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(
						activity, 
						"k9_edit_box"));
		oldPassword.setGravity(Gravity.CENTER_VERTICAL);
		oldPassword.setPadding((int) (20.0f * scale_w), 0, 0, 0);
		oldPassword.setSingleLine();
		oldPassword.setTextColor(UIUtils.TEXT_COLOR);
		oldPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		
		// The password input type and the transformation method together mask the typed
		// characters.
		oldPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldPassword.setTransformationMethod(new PasswordTransformationMethod());

		RelativeLayout.LayoutParams layoutParamsOldPassword = 
				new RelativeLayout.LayoutParams(editWidth, editHeight);
		layoutParamsOldPassword.topMargin = (int) (20.0f * scale_h);
		layoutParamsOldPassword.leftMargin = (int) (20.0f * scale_w);
		
		containerLayout.addView(oldPassword, layoutParamsOldPassword);

		newPassword = new EditText(activity);
		newPassword.setHint(KNPlatformResource
				.getInstance().getString(activity,
						"k9_reset_password_new_pwd_hint_text"));
		newPassword.setHintTextColor(UIUtils.HINT_COLOR);
		newPassword.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(
						activity, 
						"k9_edit_box"));
		newPassword.setGravity(Gravity.CENTER_VERTICAL);
		newPassword.setPadding((int) (20.0f * scale_w), 0, 0, 0);
		newPassword.setSingleLine();
		newPassword.setTextColor(UIUtils.TEXT_COLOR);
		newPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		newPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());

		RelativeLayout.LayoutParams layoutParamsNewPassword =
				new RelativeLayout.LayoutParams(editWidth, editHeight);
		// 110 is the old field's top margin of 20, plus its height of 80, plus a 10 gap.
		layoutParamsNewPassword.topMargin = (int) (110.0f * scale_h);
		layoutParamsNewPassword.leftMargin = (int) (20.0f * scale_w);
		
		containerLayout.addView(newPassword, layoutParamsNewPassword);
		
		CustomButton save = new CustomButton(activity);
		save.setText(KNPlatformResource.getInstance()
				.getString(activity, "k9_dashboard_save"));
		save.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		
		save.getPaint().setFakeBoldText(true);

		UIUtils.setRoundCornerBackgroundDrawable(
				save,
				isLandscape,
				scale_w,
				scale_h,
				UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL
				);
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// All four checks must hold: each password must pass TextChecker.isPasswordValid
				// and be non-empty. Any failure shows the invalid-password toast and sends
				// nothing; for example, an empty old password with a valid new one still gets the
				// toast.
				if ( TextChecker.isPasswordValid(oldPassword.getText().toString()) 
						&& !TextUtils.isEmpty(oldPassword.getText().toString()) 
						&& TextChecker.isPasswordValid(newPassword.getText().toString()) 
						&& !TextUtils.isEmpty(newPassword.getText().toString()) ) {
					
					submitPasswordEdit();
				} else {
					Toast.makeText(activity, KNPlatformResource.getInstance()
							.getString(activity, "k9_login_password_invalid_text"), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(
				buttonWidth, 
				buttonHeight
				);
		layoutParamsButton.leftMargin = (int) (20 * scale_w);
		// Measured from the frame top, so the button ends 20 scaled units above height_ and begins
		// 5 below the container.
		layoutParamsButton.topMargin = (int) (height_ - 120 * scale_h);
		
		
		frameBound.addView(containerLayout, layoutParamsContainer);
		
		frameBound.addView(save, layoutParamsButton);
		
		// Replaces the back listener left by the previous screen so back returns to the profile
		// view.
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
	}
	
	/**
	 * Each call creates a new root and new fields, dropping the earlier ones; getFrameBound
	 * returns null before the first call.
	 */
	public void createView() {
		
		frameBound = new RelativeLayout(activity);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width_,
				height_);
		
		
		frameBound.setLayoutParams(params);
		
		buildPasswordEditView();
		
	}
	
	public RelativeLayout getFrameBound() {
		
		return frameBound;
	}
	
	/**
	 * Callers are expected to validate first, as the save listener does. This method itself only
	 * returns early when the new password is empty.
	 */
	public void submitPasswordEdit() {
		
		if ( !TextUtils.isEmpty(newPassword.getText()) ) {
			
			final PasswordEditModel model = new PasswordEditModel();
			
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
			// Raw text goes into the model; PasswordEditModel adds its prefix and hashes it when
			// the URL is built.
			model.setPwd(oldPassword.getText().toString());
			model.setNew_pwd(newPassword.getText().toString());
			model.setToken(login_token);
			
			handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
			
			// The queue comes from the root activity's application context, not from this screen's
			// activity.
			RequestQueue queue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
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
					
					// No error key means a server fault; otherwise the numeric code picks the
					// outcome.
					if ( !object.has("error") ) {
						CommonDialog.onServerError(activity);
					} else {
						
						int error_code = object.optInt("error");
						
						// Codes 1 to 19 show the server's msg in a dialog whose callback logs the
						// user out; code 20 or above goes to the switch.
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
							
								// Success shows a short confirmation toast and switches back to
								// the profile view; no profile field is updated here.
								case 0:
									
	
									Toast.makeText(activity, KNPlatformResource.getInstance()
											.getString(activity, "k9_feedback_succeed_text"), Toast.LENGTH_SHORT).show();
									activity.setToProfileView();
								break;
			
								default:
									// optString already yields an empty string for a missing msg,
									// so the dialog gets one in that case.
									CommonDialog.onErrorCode(activity, 
											TextUtils.isEmpty(errInfo) ? "" : errInfo);
								break;
							
							}
							
						}
			
					}
				}
			};
			
			
			// No parameter map is passed; the model reaches the request only through
			// model.toUrl().
			CustomVolleyRequest quest = new CustomVolleyRequest(
					model.toUrl(),
					null,
					listener,
					error
					);
			
			queue.add(quest);
			
		}
		
	}
}
