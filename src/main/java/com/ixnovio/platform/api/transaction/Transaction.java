/*
 * Drives an in-app purchase as two server calls with a user confirmation in between. purchaseItem
 * refreshes the session when the last session request failed, then _purchaseItem sends the apply
 * request. On error code 0 with a bill id, continueTransaction shows a price dialog, and its OK
 * button sends comfirmTransaction. Results reach the caller through the static listener, which
 * _purchaseItem overwrites on every call, so overlapping purchases report to the latest listener.
 * Both requests use the root activity from KNPlatform for dialogs and the shared Volley queue.
 */
package com.ixnovio.platform.api.transaction;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.requestmodel.ApplyTransactionModel;
import com.ixnovio.platform.api.requestmodel.ComfirmTransactionModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Transaction {

	private static final String TAG = "Transaction";

	/**
	 * Set by _purchaseItem; comfirmTransaction and the dialog callbacks read this field, not a
	 * parameter.
	 */
	static ApplyTransacationListener listener;
	/**
	 * Only _purchaseItem uses this field; comfirmTransaction keeps its own local dialog.
	 */
	static CustomProgressDialog loadingDialog;

	private static void _purchaseItem(final BillingItem item,
			final ApplyTransacationListener listener) {
		Transaction.listener = listener;
		ApplyTransactionModel model = new ApplyTransactionModel();
		model.setBasicParams();
		model.setItem(item);
		final String uid = VariableManager.getInstance().getUserId();
		String sessionId = VariableManager.getInstance().getSessionId();
		model.setUid(uid);
		model.setSessionId(sessionId);
		KLog.d(TAG, model.toUrl());
		// getRootActivity is dereferenced without a null check, so a root activity must exist
		// before a purchase starts.
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		RequestQueue queue = SharedRequestQueue.get(activity
				.getApplicationContext());
		// Dialog creation is posted to the UI thread so this method can be called from any thread;
		// if show throws, the error is printed and the request is still queued.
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
				// Dismissal is posted to the activity's UI thread; a failure there is printed, and
				// the listener still gets onError.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				error.printStackTrace();
				Error _error = new Error();
				Transaction.listener.onError(_error);

			}
		};
		// All request fields already travel in the URL path, so the parameter map stays empty.
		Map<String, String> map = new HashMap<String, String>();
		queue.add(new CustomVolleyRequest(model.toUrl(), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Volley delivers responses on the main thread, so the dialog is dismissed
						// directly here.
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						KLog.d(TAG, response.toString());
						if (response.has("error")) {
							// Codes 1 to 19 show the server's msg in a dialog whose OK does
							// nothing, so the listener gets no callback in that case; optInt
							// yields 0 for a non-numeric error value, which is then taken as
							// success.
							int errCode = response.optInt("error");
							if (errCode > 0 && errCode < 20) {
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(
										activity, msg, new CommonDialog.Callback() {
											@Override
											public void onOK() {

											}
										}, false);
							} else if (errCode == 0) {
								// A success without bill_id is reported as onError, since there is
								// nothing to confirm.
								if (response.has("bill_id")) {
									continueTransaction(
											response.optString("bill_id"), item);
								} else {
									Error _error = new Error();
									Transaction.listener.onError(_error);
								}
							} else if (errCode == 152) {
								// insufficient balance
								cancelTransactionByInsuffientBalance();
							} else {
								// Code 152 goes to the insufficient-balance dialog above; any
								// other code, including negative codes and codes of 20 or more,
								// ends as onError.
								Error _error = new Error();
								Transaction.listener.onError(_error);
							}
						} else {
							// A response with no error key is treated as a failure.
							Error _error = new Error();
							Transaction.listener.onError(_error);
						}
					}
				}, errorListener));
	}

	/**
	 * Offers the recharge center or cancel; choosing recharge leaves the listener without a
	 * callback, while cancel reports onCancel.
	 */
	static void cancelTransactionByInsuffientBalance() {
		String first = KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_ok");
		String second = KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_cancel");
		String message = KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_insuffient_money");
		CommonDialog dialog = new CommonDialog(KNPlatform.getInstance()
				.getRootActivity(), first, second, message, true) {

			@Override
			public void onFirst() {
				Dashboard.launchRechargeCenter();
			}

			@Override
			public void onSecond() {
				listener.onCancel();
			}

		};
		dialog.show();
	}

	/**
	 * Sends the confirm request for the bill id returned by the apply step and reports through the
	 * static listener; it shows its progress dialog directly instead of posting to the UI thread.
	 */
	private static void comfirmTransaction(final String transactionId) {
		ComfirmTransactionModel model = new ComfirmTransactionModel();
		model.setBasicParams();
		String uid = VariableManager.getInstance().getUserId();
		String sessionId = VariableManager.getInstance().getSessionId();
		model.setUid(uid);
		model.setSessionId(sessionId);
		model.setTransactionId(transactionId);
		KLog.d(TAG, model.toUrl());
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		RequestQueue queue = SharedRequestQueue.get(activity
				.getApplicationContext());
		// A local dialog, separate from the static field, so this request's callbacks dismiss
		// exactly the dialog it showed.
		final CustomProgressDialog loadingDialog = new CustomProgressDialog(
				activity);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				error.printStackTrace();
				Error _error = new Error();
				listener.onError(_error);

			}
		};
		Map<String, String> map = new HashMap<String, String>();
		queue.add(new CustomVolleyRequest(model.toUrl(), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						KLog.d(TAG, response.toString());
						if (response.has("error")) {
							int errCode = response.optInt("error");
							if (errCode > 0 && errCode < 20) {
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(
										activity, msg, new CommonDialog.Callback() {
											@Override
											public void onOK() {

											}
										}, false);
							} else if (errCode == 0) {
								// Success needs a bill_id key in the response, but onComplete
								// reports the transactionId passed in, not the returned value.
								if (response.has("bill_id")) {
									listener.onComplete(transactionId);
								} else {
									Error _error = new Error();
									listener.onError(_error);
								}
							} else {
								Error _error = new Error();
								listener.onError(_error);
							}
						} else {
							Error _error = new Error();
							listener.onError(_error);
						}
					}
				}, errorListener));
	}

	/**
	 * Asks the user to confirm the applied bill; OK sends comfirmTransaction with the bill id, and
	 * cancel reports onCancel.
	 */
	static void continueTransaction(final String transactionId,
			final BillingItem item) {
		String first = KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_ok");
		String second = KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_cancel");
		StringBuilder message = new StringBuilder();
		message.append(KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_comfirm_buy"));
		message.append(item.getQuantity());
		message.append(" ").append(item.getProductName());
		message.append(KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_comfirm_price"));
		// Both values are widened to double before multiplying, so the total prints in Java's
		// double form: a quantity of 3 at a unit price of 10 shows as 30.0.
		double quantity = item.getQuantity();
		double unitPrice = item.getUnitPrice();
		double total = quantity * unitPrice;
		message.append(total);
		message.append(KNPlatformResource.getInstance().getString(
				KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_transaction_coin_unit"));
		CommonDialog dialog = new CommonDialog(KNPlatform.getInstance()
				.getRootActivity(), first, second, message.toString(), true) {

			@Override
			public void onFirst() {
				comfirmTransaction(transactionId);
			}

			@Override
			public void onSecond() {
				listener.onCancel();
			}

		};
		dialog.show();
	}

	/**
	 * purchase an item specified by {@link BillingItem}
	 * 
	 * @param item
	 *            the item to purchase
	 * @param listener
	 *            callback
	 */
	public static void purchaseItem(final BillingItem item,
			final ApplyTransacationListener listener) {
		// If the previous session request failed, the session id is refreshed first and the
		// purchase starts only on success; a refresh error goes straight to the listener argument,
		// because _purchaseItem, which stores it in the static field, never runs.
		if (!LoginController.getInstance().isSessionRequestFailed()) {
			_purchaseItem(item, listener);
		} else {
			LoginController.getInstance().updateSessionId(
					new LoginController.UpdateSessionIdListener() {

						@Override
						public void onComplete() {
							_purchaseItem(item, listener);
						}

						@Override
						public void onError() {
							Error _error = new Error();
							listener.onError(_error);
						}
					});
		}

	}

	/**
	 * callback while purchasing items
	 * 
	 */
	public static interface ApplyTransacationListener {
		/**
		 * while transaction ends successfully, this callback is called
		 * 
		 * @param transactionId
		 */
		public abstract void onComplete(String transactionId);

		/**
		 * there are something error in the transaction, this callback is called
		 * 
		 * @param error
		 */
		public abstract void onError(Error error);

		/**
		 * transaction is canceled
		 */
		public abstract void onCancel();
	}
}
