/*
 * Turns the server's JSON reply into a User, or into an error for the listener held in People,
 * after closing the progress dialog on the UI thread. Only error 0 with a "user" object yields a
 * User. A missing "error" field, or any code below 1 or above 19, reports a bare Error.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.android.volley.Response;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;

import org.json.JSONObject;

class PeopleResponseListener implements Response.Listener<JSONObject> {
	private final Activity activity;

	PeopleResponseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject json) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				People.loadingDialog.dismiss();
			}
		});
		
		KLog.d("People", json.toString());

		// エラー番号によってResponseを切り替え
		if (!json.has("error")) {

			Error error = new Error();
			People.listener.onError(error);
			return;
		}

		int errorCode = json.optInt("error");
		// Codes 1 to 19 show the server's message in a dialog that finishes the activity when
		// acted on; the listener is not called in this case.
		if (errorCode > 0 && errorCode < 20) {
			String message = json.optString("msg");
			CommonDialog.OnDialogEvent listener = new CommonDialog.OnDialogEvent() {
				@Override
				public void onEvent() {
					activity.finish();
				}
			};
			CommonDialog.onErrorCodeWithCallback(activity, message, listener, false);
		} else if (errorCode == 0) {

			JSONObject json_user = json.optJSONObject("user");
			// optJSONObject returns null for a missing or non-object "user", which ends up here.
			if (json_user == null || json_user.equals("null")) {

				Error error = new Error();
				People.listener.onError(error);
				return;
			}
			
			// データ取得処理
			User user = new User();
			// Absent fields become empty strings through optString.
			user.setSex(json_user.optString("sex"));
			user.setBirthday(json_user.optString("birthday"));
			user.setThumb(json_user.optString("thumb"));
			user.setNickname(json_user.optString("nickname"));
			user.setUserId(json_user.optString("user_id"));
			
			People.listener.onComplete(user);
			return;
		} else {
			Error error = new Error();
			People.listener.onError(error);
			return;
		}
	}
}
