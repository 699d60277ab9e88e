/*
 * Starts a direct charge for an item. It copies the item's order and product ids into a request
 * model, adds the stored user id, token and a fixed type of 3, shows a non-cancelable progress
 * dialog and queues a Volley request. Responses go to ChargeResponseListener, which reads the
 * static listener and loadingDialog fields here. Network errors are handled inline. Because those
 * fields are static, each call overwrites the callback of any earlier call still pending.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.api.requestmodel.ApplyDirectChargeModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Map;

public class Charge {
	private final static String TAG = "Charge";

	/**
	 * ChargeResponseListener reports its failure outcomes through this field.
	 */
	public static DirectChargeListener listener = null;

	static CustomProgressDialog loadingDialog;

	private static void _directChargeForGameCoin(final ChargeItem item, final DirectChargeListener l) {
		listener = l;
		ApplyDirectChargeModel model = new ApplyDirectChargeModel();
		model.setBasicParams();
		model.setThirdOrderId(item.getOrderId());
		model.setProductId(item.getProductId());

		// If the model has no product id, this fails through the listener before any dialog is
		// shown or request is queued; the order id is not checked.
		if (model.getProductId() == null) {
			Error e = new Error();
			KLog.d(TAG, "Bad response");
			listener.onError(e);
			return;
		}

		String uid = VariableManager.getInstance().getUserId();
		String token = VariableManager.getInstance().getToken();
		model.setUid(uid);
		model.setToken(token);
		int type = 3;
		model.setType(type);

		KLog.d(TAG, model.toUrl());

		final Activity activity = KNPlatform.getInstance().getRootActivity();

		RequestQueue queue = null;
		queue = SharedRequestQueue.get(activity);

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
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This dismiss runs directly, not through runOnUiThread.
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every network failure becomes the same empty Error, so the caller cannot tell
				// causes apart.
				Error e = new Error();
				KLog.d(TAG, "Bad response");
				listener.onError(e);
			}
		};

		ChargeResponseListener responseListener = new ChargeResponseListener(activity);
		Map<String, String> params = new HashMap<>();

		CustomVolleyRequest jsonObjectRequest = new CustomVolleyRequest(model.toUrl(), params, responseListener,
				errorListener);
		queue.add(jsonObjectRequest);
	}

	public static void directChargeForGameCoin(ChargeItem item, DirectChargeListener l) {
		_directChargeForGameCoin(item, l);
	}

	public interface DirectChargeListener {
		void onComplete(String orderId);

		void onError(Error error);
	}
}
