/*
 * Handles a failed balance request: it dismisses Balance's shared progress dialog on the UI
 * thread, then reports a new, empty Error to Balance's stored listener.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BalanceErrorListener implements Response.ErrorListener {
	
	
	private final Activity activity;

	BalanceErrorListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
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
		Error e = new Error();
		// Unlike the dismiss, this listener call is not posted through runOnUiThread.
		Balance.listener.onError(e);
	}
}
