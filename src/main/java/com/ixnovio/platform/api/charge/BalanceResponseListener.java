/*
 * Reads the balance response after dismissing Balance's shared dialog. The JSON error code picks
 * the path. Codes 1 to 19 show the server's msg in a dialog whose confirm finishes the activity.
 * Code 0 with a balance field reports that amount. Any other code, or a missing error field,
 * reports an Error.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.android.volley.Response;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.ErrorConfirmCallback;

import org.json.JSONObject;

class BalanceResponseListener implements Response.Listener<JSONObject> {
	
	
	private final Activity activity;

	BalanceResponseListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(JSONObject obj) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Balance.loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		KLog.d("Balance", obj.toString());
		if (obj.has("error")) {
			// error bad response
			int error = obj.optInt("error");
			// No listener method is called in this branch; for example, error 5 only shows the
			// dialog.
			if (error > 0 && error < 20) {
				String msg = obj.optString("msg");
				CommonDialog.onErrorCodeWithCallback(activity, msg, new ErrorConfirmCallback() {
					@Override
					public void onError() {
						activity.finish();
					}
				}, false);
			} else if (error == 0) {
				// success
				if (obj.has("balance")) {
					// optLong gives 0 when the value cannot be read as a number.
					long balance = obj.optLong("balance");
					Balance.listener.onComplete(balance);
				} else {
					Error e = new Error();
					Balance.listener.onError(e);
				}
			} else {
				Error e = new Error();
				Balance.listener.onError(e);
			}
		} else {
			Error e = new Error();
			Balance.listener.onError(e);
		}
	}
}
