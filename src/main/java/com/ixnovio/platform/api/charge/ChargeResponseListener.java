/*
 * Processes the charge response after dismissing Charge's shared dialog on the UI thread. Error
 * codes 1 to 19 show the server message with a callback that finishes the activity. Code 0 expects
 * an intent URL: it rewrites the URL and opens KNPlatformChannelActivity with it, and reports an
 * Error to Charge.listener if the field is absent or empty. Other codes, or a missing error field,
 * also report an Error. On code 0, an orderid, when present, is also sent as a pay-request
 * analytics event.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.ErrorConfirmCallback;
import com.ixnovio.platform.login.VariableManager;

import org.json.JSONObject;

class ChargeResponseListener implements Response.Listener<JSONObject> {
	
	
	private final Activity activity;

	ChargeResponseListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(JSONObject obj) {
		KLog.d("Charge", obj.toString());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Charge.loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (obj.has("error")) {
			// error bad response
			int error = obj.optInt("error");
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
				if (obj.has("intent")) {
					String intentUrl = obj.optString("intent");
					// For example, with package a.b, "<packagename>/.SecondaryPageActivity"
					// becomes "a.b/.KNPlatformChannelActivity" after this step and the next.
					intentUrl = intentUrl.replace("<packagename>", activity.getPackageName());
					if (intentUrl.contains("SecondaryPageActivity")) {
						intentUrl = intentUrl.replace("SecondaryPageActivity", "KNPlatformChannelActivity");
					}
					// The emptiness check runs on the URL before it is percent-decoded below.
					if (!TextUtils.isEmpty(intentUrl)) {
						Intent intent = new Intent(activity, KNPlatformChannelActivity.class);
						// This flag is read by the opened activity along with the decoded url
						// extra.
						intent.putExtra("isAllianceCharge", true);
						intent.putExtra("url", Uri.decode(intentUrl));
						activity.startActivity(intent);
					} else {
						Error e = new Error();
						KLog.d("Charge", "Unknown response");
						Charge.listener.onError(e);
					}

				} else {
					Error e = new Error();
					KLog.d("Charge", "Unknown response");
					Charge.listener.onError(e);
				}
				// This runs whether or not the intent branch succeeded.
				if (obj.has("orderid")) {
					String orderIdString = obj.optString("orderid");
					LYPlatformAnalytics.onPayRequest(KNPlatform.getInstance().getRootActivity(),
							VariableManager.getInstance().getUserId(),
							System.currentTimeMillis(), "", 0, 0, "", "google play", orderIdString);
				}

			} else {
				Error e = new Error();
				Charge.listener.onError(e);
			}
		} else {
			Error e = new Error();
			KLog.d("Charge", "Unknown response");
			Charge.listener.onError(e);
		}
	}
}
