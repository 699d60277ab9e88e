/*
 * Runs a two-step password reset against the login server through one shared instance.
 * generateVerifyCode remembers the username and asks for a verification code; resetPassword then
 * sends that code and the new password for the remembered name. Both send a signed GET through the
 * shared Volley queue. They post message 4 to the handler before queueing and 5 when either
 * callback fires, then post 1 or 3 on success or show a CommonDialog error.
 */
package com.ixnovio.platform.login.forget;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class ForgetPasswordController {

	private static final String TAG = "ForgetPasswordController";

	/**
	 * Created lazily inside getInstance under the class lock, so every caller shares the
	 * remembered username.
	 */
	private static ForgetPasswordController instance;
	
	/**
	 * Last non-empty name given to generateVerifyCode; resetPassword sends nothing while it is
	 * empty.
	 */
	private String username;

	public static ForgetPasswordController getInstance() {
		synchronized (ForgetPasswordController.class) {
			if (instance == null) {
				instance = new ForgetPasswordController();
			}
			return instance;
		}
	}

	private ForgetPasswordController() {
	}

	/**
	 * 获取验证码
	 * 
	 * @param activity
	 *            当前Activity
	 * @param handler
	 *            Handler用于发消息
	 * @param username
	 *            用户名
	 */
	public void generateVerifyCode(final Activity activity,
			final Handler handler, String username) {

		// An empty argument keeps the earlier name, so a resend can pass "" for the same user; if
		// no name was ever given, the model gets null.
		if (!TextUtils.isEmpty(username)) {
			this.username = username;
		}

		GetVerifyCodeModel model = new GetVerifyCodeModel();
		model.setBasicParams();
		model.setUsername(this.username);
		// toUrl is called here for the log and again for the request, and each call recomputes the
		// signature.
		KLog.d(TAG, model.toUrl());

		RequestQueue mQueue = SharedRequestQueue.get(activity);

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(5);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		handler.sendEmptyMessage(4);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(5);
						KLog.d(TAG, response.toString());
						// A response without "status" gets only message 5, with no dialog.
						if (response.has("status")) {
							JSONObject status = response
									.optJSONObject("status");
							// Message 1 is sent only when both "error" and "msg" are present and
							// error is 0; a non-zero error shows the msg text.
							if (status.has("error") && status.has("msg")) {
								if (status.has("error")
										&& status.optInt("error") == 0) {
									handler.sendEmptyMessage(1);

								} else if (status.has("msg")) {
									CommonDialog
											.onErrorCode(
													activity,
													TextUtils.isEmpty(status
															.optString("msg")) ? ""
															: status.optString("msg"));
								} else {
									CommonDialog.onServerError(activity);
								}
							} else {
								CommonDialog.onServerError(activity);
							}
						}
					}

				}, errorListener);

		mQueue.add(request);
	}

	/**
	 * 重置密码
	 * 
	 * @param activity
	 *            当前Activity
	 * @param handler
	 *            Handler用于发消息
	 * @param vcode
	 *            验证码
	 * @param pwd
	 *            新密码
	 */
	public void resetPassword(final Activity activity,
			final Handler handler, String vcode, String pwd) {

		// With no remembered username the method returns without sending a request or any handler
		// message.
		if (!TextUtils.isEmpty(username)) {
			ResetPasswordModel model = new ResetPasswordModel();
			// Device and app fields are filled from KNPlatform one at a time; imei and deviceid
			// both take getDeviceId.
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
			model.setVcode(vcode);
			model.setPassword(pwd);
			model.setUsername(username);

			RequestQueue mQueue = SharedRequestQueue.get(activity);

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(5);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};

			handler.sendEmptyMessage(4);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
					model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							handler.sendEmptyMessage(5);
							KLog.d("test",response.toString());
							if(response.has("status")){
								JSONObject status = response.optJSONObject("status");
								// optInt yields 0 when "error" is absent, so a status without it
								// still sends message 3; a missing status shows a server error.
								if (status.optInt("error")==0 ) {
									handler.sendEmptyMessage(3);
								}else if(status.has("msg")){
									CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg"))?"":status.optString("msg"));
								}else{
									CommonDialog.onServerError(activity);
								}
							}else {
								CommonDialog.onServerError(activity);
							}
						}

					}, errorListener);

			mQueue.add(request);
		}
	}
}
