/*
 * Drives a Google Play In-App Billing v3 purchase through one shared singleton. It binds to the
 * billing service and checks for unconsumed purchases before starting a new one. It then launches
 * the buy intent and takes the result back in handleActivityResult. Next it posts the signed
 * receipt to the platform server with Volley, consumes the item on success, and reports the
 * outcome to an OnPurchaseComplete listener. The methods share the service binder, the support and
 * in-progress flags, the current listener, the activity and the current order id.
 * bindBillingService must run before purchaseItem, and the host activity must forward its activity
 * result to handleActivityResult.
 */
package com.ixnovio.platform.iab.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IABV3Helper {

	private static final String TAG = "IABV3Helper";
	/**
	 * Request code passed to startIntentSenderForResult, so the host activity receives the
	 * purchase result under this value; it is public and not final, so other code can change it.
	 */
	public static int REQUEST_CODE = 9990;
	/**
	 * Connection created on each bind; null means nothing is bound, which unbindBillingService
	 * relies on to skip the unbind call.
	 */
	private ServiceConnection mBillingServiceConnection;
	/**
	 * Set when the service connects and cleared on disconnect; purchaseItem checks it for null to
	 * decide whether to start at once or wait for the connection.
	 */
	private IInAppBillingService mBillingService;
	/**
	 * Stays false until the connected service answers the version 3 "inapp" support query with 0,
	 * so purchases are refused before the first connection completes.
	 */
	private boolean mIsBillingSupported = false;
	/**
	 * True while a purchase flow is in progress; _purchaseItem sets it, and onPurchaseFinished
	 * clears it only when it has a listener to call, so a second purchase is blocked until then.
	 */
	private boolean mIsBilling = false;
	private static IABV3Helper mIABV3Helper;
	/**
	 * Listener for the flow in progress; checkOrphenedReceipt and _purchaseItem set it, and
	 * onPurchaseFinished uses it when no explicit listener is given and then clears it.
	 */
	private OnPurchaseComplete mOnPurchaseComplete;
	/**
	 * Activity from the last purchaseItem call, used for the package name, preferences, dialogs,
	 * Volley queues and launching the buy intent; it is null until purchaseItem has run once.
	 */
	private Activity activity;
	/**
	 * Pending purchase request made while the service was not yet connected; onServiceConnected
	 * runs it once and then clears it.
	 */
	IABConnetServiceListener listener;
	private Handler handler;
	/**
	 * Order id of the latest purchase request; cancelCoinPurchaseFlow sends it to the server when
	 * the user cancels the Play purchase screen.
	 */
	private String currentOrderId;

	private IABV3Helper() {
		super();
	}

	/**
	 * Lazily creates the single shared instance on the first call, so every caller shares the same
	 * billing state.
	 */
	public static IABV3Helper getInstance() {
		if (mIABV3Helper == null) {
			mIABV3Helper = new IABV3Helper();
		}
		return mIABV3Helper;
	}

	/**
	 * The connection turns the binder into the billing interface and asks whether version 3
	 * "inapp" billing is supported, where 0 means yes. Only after that does it run any deferred
	 * purchase, so _purchaseItem sees the updated support flag.
	 */
	private ServiceConnection createBillingServiceConnection(
			final Context context) {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				KLog.d(TAG, "Billing service connected.");
				mBillingService = IInAppBillingService.Stub.asInterface(service);
				String packageName = context.getPackageName();
				try {
					int response = mBillingService.isBillingSupported(3,
							packageName, "inapp");
					if (response == 0) {
						mIsBillingSupported = true;
						KLog.i(TAG, "Google in-app billing(v3) is supported.");
					} else {
						mIsBillingSupported = false;
						KLog.w(
								TAG,
								"Google in-app billing(v3) is not supported in this terminal.");
					}
				} catch (RemoteException e) {
					KLog.d(TAG, "Cannot start checkBillingSupported.");
				}
				// Clearing the listener after one call means a later reconnect does not repeat an
				// old purchase request.
				if(listener != null)
				{
					listener.notifyPurchase();
					listener = null;
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				KLog.d(TAG, "Billing service disconnected.");
				// With the binder cleared, the next purchaseItem call is deferred until the
				// service connects again.
				mBillingService = null;
			}

		};
	}

	/**
	 * Missing RESPONSE_CODE is treated as 0 (OK). An Integer is returned as is, a Long is narrowed
	 * by cast, and any other type throws a RuntimeException naming the type.
	 */
	private int getResponseCodeFromIntent(Intent intent) {
		Object responseCode = intent.getExtras().get("RESPONSE_CODE");
		if (responseCode == null) {
			KLog.d(TAG, "Intent with no response code, assuming OK (known issue)");
			return 0;
		} else if (responseCode instanceof Integer) {
			return ((Integer) responseCode).intValue();
		} else if (responseCode instanceof Long) {
			return (int) ((Long) responseCode).longValue();
		} else {
			KLog.d(TAG, "Unexpected type for intent response code.");
			KLog.d(TAG, responseCode.getClass().getName());
			throw new RuntimeException(
					"Unexpected type for intent response code: "
							+ responseCode.getClass().getName());
		}
	}

	/**
	 * Same rules as the intent variant, applied to the bundles returned by getBuyIntent and
	 * getPurchases.
	 */
	int getResponseCodeFromBundle(Bundle bundle) {
		Object responseCode = bundle.get("RESPONSE_CODE");
		if (responseCode == null) {
			KLog.d(TAG, "Bundle with null response code, assuming OK (known issue)");
			return 0;
		} else if (responseCode instanceof Integer) {
			return ((Integer) responseCode).intValue();
		} else if (responseCode instanceof Long) {
			return (int) ((Long) responseCode).longValue();
		} else {
			KLog.d(TAG, "Unexpected type for bundle response code.");
			KLog.d(TAG, responseCode.getClass().getName());
			throw new RuntimeException(
					"Unexpected type for bundle response code: "
							+ responseCode.getClass().getName());
		}
	}

	/**
	 * Handles an activity result that's part of the purchase flow in in-app
	 * billing.
	 * 
	 * @param requestCode
	 *            The requestCode as you received it.
	 * @param resultCode
	 *            The resultCode as you received it.
	 * @param data
	 *            The data (Intent) as you received it.
	 * @return Always true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result with no data is reported as -1002, which getResponseDesc describes as a bad
		// response.
		if (data == null) {
			KLog.d(TAG, "Null data in IAB activity result.");
			onPurchaseFinished(-1002,
					"Null data in IAB result");
		} else {

			int responseCode = getResponseCodeFromIntent(data);

			// Both the activity result and the billing response must be OK; only then is the
			// receipt built from the purchase JSON and signature and sent to the server for
			// verification.
			if (resultCode == Activity.RESULT_OK
					&& responseCode == 0) {
				Receipt receipt = Receipt.create(
						data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				// Receipt.create returns null when either string is null or the JSON lacks a
				// field; -1014 is past the helper table, so the listener gets onError.
				if (receipt == null) {
					KLog.d(TAG, "BUG: either signedData or signature is null.");
					KLog.d(TAG, "Extras: " + data.getExtras().toString());
					onPurchaseFinished(-1014,
							"IAB returned null purchaseData or dataSignature");
				} else {
					KLog.d(TAG,
							"Successful receiving resultCode from purchase activity.");
					KLog.d(TAG, "Signed data: " + receipt.signedData);
					KLog.d(TAG, "Signature: " + receipt.signature);
					KLog.d(TAG, "Extras: " + data.getExtras());

					launchCoinPurchaseFlow(receipt, false);
				}
			} else if (resultCode == Activity.RESULT_OK) {
				KLog.w(
						TAG,
						"Result code was OK but in-app billing response was not OK: "
								+ getResponseDesc(responseCode));
				onPurchaseFinished(responseCode, "Problem purchashing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				KLog.d(TAG,
						"Purchase canceled - Response: "
								+ getResponseDesc(responseCode));
				
				onPurchaseFinished(responseCode, "Purchase canceled.");
				cancelCoinPurchaseFlow();
			} else {
				KLog.d(TAG, "Purchase failed. Result code: "
						+ Integer.toString(resultCode) + ". Response: "
						+ getResponseDesc(responseCode));
				onPurchaseFinished(-1006,
						"Unknown purchase response.");
			}
		}
		return true;
	}

	/**
	 * Returns a human-readable description for the given response code.
	 * 
	 * @param code
	 *            The response code
	 * @return A human-readable string explaining the result code. It also
	 *         includes the result code numerically.
	 */
	public static String getResponseDesc(int code) {
		// Two tables are used. Billing codes 0 to 8 index the first table directly. Codes of -1000
		// and below index the second table by -1000 minus the code, so -1004 gives index 4,
		// "-1004:Send intent failed". The second table has 11 entries, so -1013 gives index 13 and
		// "-1013:Unknown IAB Helper Error". A code such as -3 gives "-3:Unknown".
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/"
				+ "3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/"
				+ "8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/"
				+ "-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/"
				+ "-1004:Send intent failed/"
				+ "-1005:User cancelled/"
				+ "-1006:Unknown purchase response/"
				+ "-1007:Missing token/"
				+ "-1008:Unknown error/"
				+ "-1009:Subscriptions not available/"
				+ "-1010:Invalid consumption attempt")
				.split("/");

		if (code <= -1000) {
			int index = -1000 - code;
			if (index >= 0 && index < iabhelper_msgs.length)
				return iabhelper_msgs[index];
			else
				return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iab_msgs.length)
			return String.valueOf(code) + ":Unknown";
		else
			return iab_msgs[code];
	}

	/**
	 * Main purchase logic: resends an orphaned receipt if one exists,
	 * otherwise launches the Google Play purchase flow.
	 */
	private  void _purchaseItem(String orderId, String sku, OnPurchaseComplete onPurchaseComplete)  throws IABV3Exception
	{
		// Stored before any checks, so a later cancellation can refer to this order even if the
		// flow stops early.
		currentOrderId = orderId;
		// A true result means a resend dialog or a "not available" dialog is showing, or the
		// owned-items query failed and was already reported, so no new purchase starts.
		if (checkOrphenedReceipt(onPurchaseComplete) == false) 
		{
			// When billing is supported but a flow is already running, the orphan check returns
			// false and this branch shows the "cannot purchase" dialog.
			if(mIsBilling == false && mIsBillingSupported == true)
			{
				mOnPurchaseComplete = onPurchaseComplete;
				mIsBilling = true;
				// The order id travels through Google Play as the developer payload and comes back
				// in the receipt, which is how launchCoinPurchaseFlow knows the server order.
				String developerPayload = makeDeveloperPayload(orderId);
				launchIabPurchaseFlow(sku, developerPayload);						
			}
			else
			{
				showDialogCannotPurchaseItem(onPurchaseComplete);
			}
		}
	}
	
	/**
	 * onPurchaseFinished chooses which method runs from the result code. onSuccess gets a long
	 * when the server returned a balance, and a String when it returned a third-party order id.
	 */
	public interface OnPurchaseComplete {
		public void onSuccess(int resultCode, long payout);
		public void onSuccess(int resultCode, String orderId);
		public void onRedirect(int resultCode, String callbackMessage);
		public void onAlreadyProcessed(int resultCode, String orderId);
		public void onCancel(int resultCode, String message);
		public void onError(int resultCode, String message);
	}

	/**
	 * Pairs a result code with a message from the server response, so onPostExecute can choose
	 * between a final callback and a retry dialog.
	 */
	public static class PurchaseTaskResult {
		public int response;
		public String message;

		public static PurchaseTaskResult create(int response, String message) {
			PurchaseTaskResult result = new PurchaseTaskResult();
			result.response = response;
			result.message = message;
			return result;
		}
	}

	/**
	 * Parsed Play purchase record; the raw signedData and signature are kept so the exact signed
	 * text can be resent to the server.
	 */
	public static class Receipt {
		public String orderId;
		public String packageName;
		public String productId;
		public long purchaseTime;
		public int purchaseState;
		public String developerPayload;
		public String purchaseToken;

		public String signedData = null;
		public String signature = null;

		/**
		 * Returns null for null input or a JSONException, which occurs when any of the seven
		 * fields is missing or of the wrong type. For any other Throwable it logs and returns the
		 * partly filled receipt.
		 */
		public static Receipt create(String signedData, String signature) {
			if (signedData == null || signature == null) {
				KLog.w(TAG, "Invalid receipt data found.");
				return null;
			}

			Receipt receipt = null;
			try {
				receipt = new Receipt();
				receipt.signedData = signedData;
				receipt.signature = signature;
				JSONObject jObject = new JSONObject(receipt.signedData);

				receipt.orderId = jObject.getString("orderId");
				receipt.packageName = jObject.getString("packageName");
				receipt.productId = jObject.getString("productId");
				receipt.purchaseTime = jObject.getLong("purchaseTime");
				receipt.purchaseState = jObject.getInt("purchaseState");
				receipt.developerPayload = jObject.getString("developerPayload");
				receipt.purchaseToken = jObject.getString("purchaseToken");

				return receipt;
			} catch (JSONException e) {
				KLog.d(TAG, "Invalid receipt data found.", e);
				KLog.d(TAG, "SignedData :" + (signedData == null ? "null" : signedData));
				KLog.d(TAG, "Signature  :" + (signature == null ? "null" : signature));
				return null;
			} catch (Throwable e) {
				KLog.d(TAG, "Unknown error.", e);
			}
			return receipt;
		}

		/**
		 * Blank only when both strings are null, while isValid also requires both to be non-empty,
		 * so an empty pair is neither blank nor valid.
		 */
		public boolean isBlank() {
			if (signedData == null && signature == null)
				return true;

			return false;
		}

		public boolean isValid() {

			if (signedData != null && signature != null
					&& signedData.length() > 0 && signature.length() > 0)
				return true;

			return false;
		}
	}

	// -----------------------------------------------------------------------------------------
	// Support Method
	// -----------------------------------------------------------------------------------------
	private String makeDeveloperPayload(String orderId) {
		// The payload is the order id unchanged.
		return orderId;
	}

	/**
	 * Reports a result to the stored listener of the current flow.
	 */
	public void onPurchaseFinished(int purchaseResult, String purchaseMessage) {
		onPurchaseFinished(purchaseResult, purchaseMessage, null);
	}
	
	
	/**
	 * Runs only when an order id is stored. It sends the order-confirm request with the cancel
	 * flag, the device details and the saved login values. The response is only logged, and the
	 * listener is not called again.
	 */
	private void cancelCoinPurchaseFlow()
	{
		if(TextUtils.isEmpty(currentOrderId) == false){
			KLog.d(TAG, "cancel order: " + currentOrderId);
			OrderComfirmRequestModel model = new OrderComfirmRequestModel();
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
			model.setOrderId(currentOrderId);
			model.setCancel(true);
			model.setUserid(PreferenceUtils.loadString(activity, "user_id", ""));
			model.setToken(PreferenceUtils.loadString(activity, "login_token", ""));
			RequestQueue queue = Volley.newRequestQueue(activity);
			queue = Volley.newRequestQueue(activity.getApplicationContext());
			

			KLog.d(TAG, model.toUrl());
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			};
			// The body is empty because a cancellation carries no receipt.
			HashMap<String, String> postData = new HashMap<String, String>();
			MultipartRequest req = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					KLog.d(TAG, response.toString());										
				}
					
			}, errorListener,
					null, postData);

			queue.add(req);
			queue.start();
		}
	}
	
	/**
	 * Posts the receipt to the server and maps the JSON "error" code to a PurchaseTaskResult,
	 * which onPostExecute turns into a callback or a retry dialog. needPay sets the request's
	 * cancel flag, and every shown caller passes false. It is reached from handleActivityResult,
	 * the resend dialog and the retry buttons.
	 */
	private void launchCoinPurchaseFlow(final Receipt receipt, final boolean needPay) {

		KLog.d(TAG, "launching MobaCoin purchase flow: " + receipt.signedData
				+ " : " + receipt.signature);
		OrderComfirmRequestModel model = new OrderComfirmRequestModel();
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
		// Taken from the receipt payload rather than currentOrderId, so a leftover receipt from an
		// earlier purchase is credited to its own order.
		model.setOrderId(receipt.developerPayload);
		model.setCancel(needPay);
		model.setUserid(PreferenceUtils.loadString(activity, "user_id", ""));
		model.setToken(PreferenceUtils.loadString(activity, "login_token", ""));
		RequestQueue queue = Volley.newRequestQueue(activity);
		queue = Volley.newRequestQueue(activity.getApplicationContext());
		

		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures become -1008, which opens the network-error dialog with a retry
				// button.
				onPostExecute(PurchaseTaskResult.create(-1008, "Network error when sending request"), receipt);
				error.printStackTrace();
			}
		};
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("baseString", receipt.signedData);
		postData.put("signature", receipt.signature);
		MultipartRequest req = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				KLog.d(TAG, json.toString());
				PurchaseTaskResult result;
				// A response without an "error" key becomes -1013; an "error" value that cannot be
				// read as an int defaults to 500 and falls to the default case.
				if(json.has("error")){
					int errorCode = json.optInt("error", 500);									
					switch (errorCode) {
					// The message is either the balance as digits or "orderid:" plus the
					// third-party id, and onPurchaseFinished splits on that prefix. For example,
					// balance 1200 gives onSuccess(code, 1200L), and 3rd_orderid "A1" gives
					// onSuccess(code, "A1").
					case 0:
						KLog.i(TAG, "This purchase data was processed successfully.");
						String callbackMessage;
						if(json.has("balance"))
						{
							callbackMessage = String.valueOf(json.optLong("balance"));
						}
						else
						{
							callbackMessage = "orderid:" + json.optString("3rd_orderid");
						}
						
						// The pay event goes to the advertise manager only in production mode. The
						// cast applies before the multiply, so currency 5 gives amount 500. The
						// region picks the currency code, and any other region leaves it null.
						if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION)
						{
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("userid", VariableManager.getInstance().getUserId());
							param.put("orderid", json.optString("orderid"));
							param.put("amount", (int)json.optLong("currency")*100);
							String currency = null;
							if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US)
							{
								currency = "USD";
							}
							else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN)
							{
								currency = "CNY";
							}
							else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC)
							{
								currency = "TWD";
							}
							else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP)
							{
								currency = "JPY";
							}
							else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR)
							{
								currency = "KRW";
							}
							param.put("currency", currency);
							
							Kick9AdvertiseManager.getInstance().onPay(param);
						}
						// consumeAndRetry returns true when consuming worked, giving -1; a failed
						// consume gives 0, and both reach onSuccess because the server has already
						// credited the purchase.
						boolean consumeOrFailure = consumeAndRetry(receipt);
						if(consumeOrFailure)
						{
							result = PurchaseTaskResult.create(-1, callbackMessage);
						}
						else
						{
							result = PurchaseTaskResult.create(0, callbackMessage);
						}					
						break;
					// A server-supplied callback text always wins and becomes a -1015 redirect;
					// otherwise this failure becomes -1009 and opens the error dialog.
					case 156:
						
						
						KLog.d(TAG, "This purchase request was failed(" + errorCode + "):" + receipt.signedData);
						
						String callback = json.optString("callback", "");
						if (TextUtils.isEmpty(callback) == false) {
							result = PurchaseTaskResult.create(-1015, callback);
						} else {
							result = PurchaseTaskResult.create(-1009, "Internal server error");
						}
						
						break;
					// An invalid signature without callback text becomes -1010, which also opens
					// the retryable error dialog.
					case 157:
						KLog.d(TAG, "This purchase signature was invalid(" + errorCode + "):" + receipt.signedData);
						
						callback = json.optString("callback", "");
						if (TextUtils.isEmpty(callback) == false) {
							result = PurchaseTaskResult.create(-1015, callback);
						} else {
							result = PurchaseTaskResult
									.create(-1010,
											"Signature error");
						}
						break;
					// The item is still consumed so Play no longer lists it as owned. A successful
					// consume gives -3 and a failed one -2, and both reach onAlreadyProcessed.
					case 158:
						KLog.i(TAG, "This purchase data was already processed.");
						
						callback = json.optString("callback", "");
						if(TextUtils.isEmpty(callback) == false){
							result = PurchaseTaskResult.create(-1015, callback);
						}else {
							consumeOrFailure = consumeAndRetry(receipt);
							if(consumeOrFailure)
							{//Consuming success.
								result = PurchaseTaskResult.create(-3, "Complete success(Already processed).");
							}
							else
							{//Consuming failed, but server is billed successfully.
								result = PurchaseTaskResult.create(-2, "Success(Already processed).");
							}							
						}					
						break;
					// Unrecognized server codes become -1013 unless the server supplied callback
					// text.
					default:
						
						callback = json.optString("callback", "");
						if(TextUtils.isEmpty(callback) == false){
							result = PurchaseTaskResult.create(-1015, callback);
						}
						else
						{
							KLog.d(TAG, "Unknown purchase api response(" + errorCode + "):" + json.toString());
							result = PurchaseTaskResult
									.create(-1013,
											"Bad Response");
						}
						
						
						break;
					}
				}else{
					result = PurchaseTaskResult
							.create(-1013,
									"Bad Response");
				}
				onPostExecute(result, receipt);
			}
		}, errorListener,
				null, postData);

		queue.add(req);
		queue.start();
	}

	/**
	 * Final outcomes go straight to the listener. -1008 opens the network dialog, and -1009, -1010
	 * and -1013 open the error dialog; both dialogs let the user resend the same receipt.
	 */
	protected void onPostExecute(final PurchaseTaskResult result,  final Receipt receipt)
	{
		switch (result.response) {
		case -3:
		case -2:
		case -1015:
		case -1:
		case 0:
			onPurchaseFinished(result.response, result.message);
			break;
		case -1008:
			onNetworkError(result, receipt);
			break;
		case -1010:
			onPurchaseError(result, receipt);
			break;
		case -1009:
			onPurchaseError(result, receipt);
			break;
		case -1013:
			onPurchaseError(result, receipt);
			break;
		default:
			onPurchaseFinished(result.response, result.message);
		}
	}
	
	/**
	 * An explicit listener takes priority over the stored one. With neither, the result is only
	 * logged and the in-progress flag stays set.
	 */
	private void onPurchaseFinished(int purchaseResult, String purchaseMessage, OnPurchaseComplete onPurchaseComplete)
	{
		OnPurchaseComplete onFinished;
		if(onPurchaseComplete == null)
		{
			onFinished = mOnPurchaseComplete;
		}
		else
		{
			onFinished = onPurchaseComplete;
		}
		
		KLog.d(TAG, "onPurchaseFinished: "+purchaseResult+", "+purchaseMessage);
		if(onFinished == null)
		{
			KLog.w(TAG, "onPurchaseFinished callback listener is null.");
		}
		else
		{
			switch (purchaseResult) {
			// Mapping: -1015 goes to redirect, 1 to cancel, -2, -3 and -4 to already-processed,
			// and -1 and 0 to success; every other code goes to onError.
			case -1015://callback from server.
				onFinished.onRedirect(purchaseResult, purchaseMessage);
				break;
			case 1:
				onFinished.onCancel(purchaseResult, purchaseMessage);
				break;
			case -3:
			case -2:
			case -4:
				onFinished.onAlreadyProcessed(purchaseResult, purchaseMessage);
				break;
			case -1:
			case 0:
				// A message without the prefix is parsed with Long.valueOf, which throws
				// NumberFormatException if it is not a whole number.
				if(purchaseMessage.startsWith("orderid:"))
				{
					onFinished.onSuccess(purchaseResult, purchaseMessage.substring("orderid:".length()));
				}
				else
				{
					onFinished.onSuccess(purchaseResult, Long.valueOf(purchaseMessage));
				}
				break;
			case -1012:
				onFinished.onError(purchaseResult, purchaseMessage);
				break;
			default:
				onFinished.onError(purchaseResult, purchaseMessage);
			}
			
			//Clear listener instance.
			mOnPurchaseComplete = null;
			// Clearing the flag lets the next _purchaseItem call start a new flow.
			mIsBilling = false;
		}
	}
	
	/**
	 * Makes a single attempt because retryCount is 1; the result is true only if consume did not
	 * throw.
	 */
	private boolean consumeAndRetry(Receipt receipt)
	{
		final int retryCount = 1;
		boolean isSuccess = false;
		for(int i=0;i<retryCount;i+=1)
		{
			try{
				consume(receipt);
				isSuccess = true;
				break;
			}catch(IABV3Exception e)
			{
				KLog.d(TAG, i+": "+e.message, e);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Consumes by purchase token with API version 3. A non-zero reply is thrown with its billing
	 * code, and a RemoteException becomes -1001. The service must be connected.
	 */
	private void consume(Receipt purchase) throws IABV3Exception
	{
		String token = purchase.purchaseToken;
		String data = purchase.productId + "(" + token + ")";

		try
		{
			KLog.d(TAG, "Consuming " + data);
			int response = mBillingService.consumePurchase(3, activity.getPackageName(), token);
			if (response != 0)
			{
				KLog.d(TAG, "Error consuming " + data + ". " + getResponseDesc(response));
				throw new IABV3Exception(response, "Error consuming " + data);
			}
			else
			{
				KLog.d(TAG, "Successfully consumed " + data);
			}
		}
		catch (RemoteException e)
		{
			KLog.d(TAG, "Remote error on consuming " + data, e);
			throw new IABV3Exception(-1001, "Remote exception while consuming.");
		}
	}

	/**
	 * Pages through owned "inapp" items until the continuation token is empty. Data and signature
	 * lists are paired by index, and a receipt that fails to parse is added as null. It throws
	 * -1001 on remote failure, the billing code on a non-zero reply, and -1002 when any of the
	 * three lists is missing.
	 */
	private List<Receipt> getPurchases() throws IABV3Exception {
		String continueToken = null;
		Bundle queryResult;
		List<Receipt> result = new ArrayList<Receipt>();

		do {
			KLog.d(TAG, "Calling getPurchases with continuation token: "
					+ continueToken);

			try {
				queryResult = mBillingService.getPurchases(3,
						activity.getPackageName(), "inapp",
						continueToken);
			} catch (RemoteException e) {
				KLog.d(TAG, "Remote error on getPurchases().", e);
				throw new IABV3Exception(-1001,
						"Remote exception while consuming.");
			}
			int response = getResponseCodeFromBundle(queryResult);
			KLog.d(TAG, "Owned items response: " + String.valueOf(response));

			if (response != 0) {
				KLog.w(TAG,
						"getPurchases() failed: " + getResponseDesc(response));
				throw new IABV3Exception(response,
						"getPurchases() failed.");
			}

			if (!queryResult.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !queryResult.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !queryResult.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				KLog.d(TAG,
						"Bundle returned from getPurchases() doesn't contain required fields.");
				throw new IABV3Exception(-1002,
						"Corrupted response received on getPurchases().");
			}

			ArrayList<String> ownedSkus = queryResult
					.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = queryResult
					.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			KLog.d(TAG, ownedSkus.size() + "");
			for (int i = 0; i < ownedSkus.size(); ++i)
			{
				String purchaseData = ownedSkus.get(i);

				Receipt receipt = Receipt.create(purchaseData,
						signatureList.get(i));
				result.add(receipt);
				KLog.d(TAG, "Added unconsumed receipt: " + purchaseData);
			}

			continueToken = queryResult
					.getString("INAPP_CONTINUATION_TOKEN");
			KLog.d(TAG, "Continuation token: " + continueToken);

		} while (!TextUtils.isEmpty(continueToken));

		return result;
	}

	/**
	 * A 0 reply launches the PendingIntent under REQUEST_CODE with no flags, and the result comes
	 * back through the activity to handleActivityResult. A non-zero reply or a SendIntentException
	 * is only logged, while a RemoteException is thrown as -1001.
	 */
	private void launchIabPurchaseFlow(final String sku, String developerPayload)
			throws IABV3Exception {
		try {
			Bundle buyIntentBundle = mBillingService.getBuyIntent(
					3, activity.getPackageName(), sku, "inapp",
					developerPayload);
			
			KLog.i("IAB3Helper",sku);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != 0) {
				KLog.d(TAG, "Unable to buy item, Error response: "
						+ getResponseDesc(response));
			} else {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(
						pendingIntent.getIntentSender(), REQUEST_CODE,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}
		} catch (IntentSender.SendIntentException e) {
			KLog.d(TAG,
					"SendIntentException while launching purchase flow", e);
		} catch (RemoteException e) {
			KLog.d(TAG, "RemoteException while launching purchase flow", e);
			throw new IABV3Exception(-1001,
					"Remote exception while starting purchase flow");
		}
	}

	/**
	 * On OK the dialog reports -1012 with a null message, which reaches the listener's onError.
	 */
	private void showDialogCannotPurchaseItem(final OnPurchaseComplete onPurchaseComplete) {
		try {
			String title = KNPlatformResource.getInstance().getString(activity,
					"k9_common_dialog_ok_text");
			String message = KNPlatformResource.getInstance().getString(activity,
					"k9_iab_not_available");

			CommonDialog dialog = new CommonDialog(activity, title, "", message, false) {
				@Override
				public void onFirst() {
					
					KLog.w(TAG,
							"BillingService is not supported in this console.");
					onPurchaseFinished(-1012, null);
				}
			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first button resends the leftover receipt to the server; if the dialog cannot be built,
	 * the receipt is resent at once.
	 */
	private void showResendingConfirmationDialog(final Receipt targetReceipt) {
		String title = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_ok_text");
		String cancel = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_retry_text");
		String message = KNPlatformResource.getInstance().getString(activity,
				"k9_iab_purchase_unfinished");

		try {
			CommonDialog dialog = new CommonDialog(activity, title, cancel, message, false) {

				@Override
				public void onFirst() {
					// 예 버튼

					launchCoinPurchaseFlow(targetReceipt, false);
				}
				

			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			launchCoinPurchaseFlow(targetReceipt, false);
		}
		
	}

	/**
	 * The first button ends the flow with the stored failure, and the second resends the same
	 * receipt to the server.
	 */
	private void onPurchaseError(final PurchaseTaskResult result, final Receipt receipt) {
		String title = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_ok_text");
		String cancel = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_retry_text");
		String message = KNPlatformResource.getInstance().getString(activity,
				"k9_iab_purchase_error");

		try {
			CommonDialog dialog = new CommonDialog(activity, title, cancel, message, true) {

				@Override
				public void onFirst() {
					onPurchaseFinished(result.response,
							result.message);
				}
				
				
				@Override
				public void onSecond() {
					KLog.d(TAG, "re-launching coin purchase flow.");
					launchCoinPurchaseFlow(receipt, false);
				}
			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same choice as the error dialog: the first button reports the -1008 failure, and the second
	 * retries the upload.
	 */
	private void onNetworkError(final PurchaseTaskResult result, final Receipt receipt) {
		String title = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_ok_text");
		String cancel = KNPlatformResource.getInstance().getString(activity,
				"k9_common_dialog_retry_text");
		String message = KNPlatformResource.getInstance().getString(activity,
				"k9_iab_network_error");

		try {
			CommonDialog dialog = new CommonDialog(activity, title, cancel, message, true) {

				@Override
				public void onFirst() {
					onPurchaseFinished(result.response,
							result.message);
				}
				
				
				@Override
				public void onSecond() {
					KLog.d(TAG, "re-launching coin purchase flow.");
					launchCoinPurchaseFlow(receipt, false);
				}
			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// -----------------------------------------------------------------------------------------
	// Public Method
	// -----------------------------------------------------------------------------------------
	


	public void bindBillingService(final Context context) {
		// The context must be an Activity because it is cast for runOnUiThread. An existing
		// connection is only logged, not unbound, before the field is replaced. The intent names
		// the Play Store package because Android requires an explicit target to bind a service.
		KLog.d(TAG, "GoogleInAppBillingV3Controller.bindBillingService()");
		if (mBillingServiceConnection != null)
			KLog.d(TAG, "Billing serviceConnection instance is still alive!");
		
		Activity activity = ((Activity)context);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBillingServiceConnection = createBillingServiceConnection(context);
				Intent serviceIntent = new Intent(
						"com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				context.bindService(serviceIntent,
						mBillingServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		});

	}

	
	/**
	 * Stores the listener so that results of a resend reach it. It returns true to block a new
	 * purchase when a leftover receipt is found, the query failed, or billing is unsupported; it
	 * returns false while a flow is running.
	 */
	public boolean checkOrphenedReceipt(OnPurchaseComplete onPurchaseComplete)
	{
		boolean hasOrphan = false;
		// Check if unconsumed item exists
		
		// If exists, post-purchasing flow was not finished. It needed to be
		// resent.

		// If not, just return.

		//Keep listener instance for receipt re-sending.
		mOnPurchaseComplete = onPurchaseComplete;
		
		if (mIsBillingSupported) 
		{
			if(mIsBilling == false)
			{
				hasOrphan = launchConsumeOwnItemFlow();
			}					
		} 
		else
		{
			showDialogCannotPurchaseItem(onPurchaseComplete);
			hasOrphan = true;
		}
		
		return hasOrphan;
	}
	
	/**
	 * Only the first owned item is resent. A query failure is reported to the listener and counted
	 * as an orphan, so the caller does not start a purchase.
	 */
	private boolean launchConsumeOwnItemFlow()
	{
		KLog.d(TAG, "launching Consume unconsumed item flow");
		List<Receipt> orphenedReceipts;
		boolean hasOrphanedReceipts = false;
		try {
			orphenedReceipts = getPurchases();
			if (orphenedReceipts != null && orphenedReceipts.isEmpty() == false)
			{
				hasOrphanedReceipts = true;
				
				if(orphenedReceipts.size() > 1)
				{
					KLog.w(TAG, "There are more than 1 unconsumed items...Processing the first one.");
				}
				showResendingConfirmationDialog(orphenedReceipts.get(0));
			}
		} catch (IABV3Exception e) {
			KLog.d(TAG, e.message + "\nDesc: " + IABV3Helper.getResponseDesc(e.response), e);
			// Handling Failure.
			onPurchaseFinished(e.response, e.message);
			hasOrphanedReceipts = true;
			
		}
		return hasOrphanedReceipts;
	}
	
	/**
	 * Moves the service binding from the old activity to the new one; the activity used for
	 * purchases is updated only by purchaseItem.
	 */
	public static void setCurrentActivity(Activity oldActivity, Activity activity) {
    	getInstance().reBindBillingService(oldActivity, activity);
    }

	
	/**
	 * Stores the activity and handler first, because every later step uses them. When the service
	 * is not connected, the request waits for the connection; only one waiting request is kept, so
	 * a second call replaces the first. Exceptions on that deferred path are printed instead of
	 * thrown.
	 */
	public void purchaseItem(Activity activity, Handler handler, final String orderId, final String productId,  final OnPurchaseComplete onPurchaseComplete) throws IABV3Exception
	{
		this.activity = activity;
		this.handler = handler;
		if(mBillingService == null)
		{
			// Purchase starts once the billing service is connected.
			listener = new IABConnetServiceListener() {
				
				@Override
				public void notifyPurchase() {
					try {
						_purchaseItem(orderId, productId, onPurchaseComplete);
					} catch (IABV3Exception e) {
						e.printStackTrace();
					}					
				}
			};
		}
		else
		{
			_purchaseItem(orderId, productId, onPurchaseComplete);
		}
	}
	
	/**
	 * Unbinding happens before the new bind, so the old connection is released before the field is
	 * overwritten.
	 */
	private void reBindBillingService(Context oldContext,Context newContext)
	{
		unbindBillingService(oldContext);
		bindBillingService(newContext);
	}

	/**
	 * Does nothing when not bound; the binder field is left as is until onServiceDisconnected
	 * clears it.
	 */
	public void unbindBillingService(Context context) {
		if (mBillingServiceConnection != null) {
			context.unbindService(mBillingServiceConnection);
			mBillingServiceConnection = null;
		}
	}
	
	
	/**
	 * One-shot hook that onServiceConnected calls to start a purchase that was requested before
	 * the service connected.
	 */
	private interface IABConnetServiceListener{
		public void notifyPurchase();
	}
}
