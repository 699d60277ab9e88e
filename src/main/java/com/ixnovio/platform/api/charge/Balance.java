/*
 * Fetches the current user's balance. It builds a request model from the stored user id and token,
 * shows a non-cancelable progress dialog on the UI thread, and queues a Volley request. The
 * outcome goes to the separate response and error listener classes. Those classes read the static
 * listener and loadingDialog fields here, so only the latest call's callback and dialog are
 * tracked, and a newer call replaces both.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.ixnovio.platform.api.requestmodel.GetBalanceModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Map;

public class Balance {
	private final static String TAG = "Balance";

	public interface GetBalanceListener {
		void onComplete(long amount);

		void onError(Error error);
	}

	/**
	 * Package-private so BalanceResponseListener and BalanceErrorListener can notify it and
	 * dismiss the dialog.
	 */
	static GetBalanceListener listener;
	static CustomProgressDialog loadingDialog;

	private static void _getBalance(GetBalanceListener l) {
		listener = l;
		GetBalanceModel model = new GetBalanceModel();
		model.setBasicParams();

		String uid = VariableManager.getInstance().getUserId();
		String token = VariableManager.getInstance().getToken();
		model.setUid(uid);
		model.setToken(token);

		KLog.d(TAG, model.toUrl());

		final Activity activity = KNPlatform.getInstance().getRootActivity();

		RequestQueue queue = null;
		queue = SharedRequestQueue.get(activity);

		// The dialog is created later on the UI thread, and the request is queued without waiting
		// for it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try {
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		BalanceErrorListener errorListener = new BalanceErrorListener(activity);

		BalanceResponseListener responseListener = new BalanceResponseListener(activity);
		Map<String, String> params = new HashMap<>();
		CustomVolleyRequest jsonObjectRequest = new CustomVolleyRequest(model.toUrl(), params, responseListener,
				errorListener);
		queue.add(jsonObjectRequest);
	}

	public static void getBalance(GetBalanceListener l) {
		_getBalance(l);
	}

}
