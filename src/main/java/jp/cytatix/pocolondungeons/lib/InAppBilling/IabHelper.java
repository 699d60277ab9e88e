/*
 * Calls must come in a fixed order. First build the helper and call startSetup, and only after its
 * listener reports success launch purchases, queries or consumes. Each of those checks that the
 * helper is neither disposed nor un-set-up, and throws IllegalStateException if it is. A purchase
 * result travels from the activity's onActivityResult into handleActivityResult, which matches the
 * stored request code and hands the result to the one saved listener. Inventory queries and
 * consumes run the blocking service calls on a new thread and post the result back through a
 * Handler created on the caller's thread.
 */
package jp.cytatix.pocolondungeons.lib.InAppBilling;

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
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Play in-app billing (API v3) for GRStoreKit: binds Play's billing service, launches the purchase
 * screen, reads its result, queries owned items and consumes them. Every purchase must carry a
 * signature that verifies with the app's public key (base64, X.509), or it is refused.
 * Only "inapp" items are handled.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	// Play billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * This flag gates logDebug only; the signature-check warnings use Log.w directly and are
	 * logged regardless of it.
	 */
	boolean mDebugLog = false;
	/**
	 * Set true only in onServiceConnected, after isBillingSupported answers OK, and cleared by
	 * dispose; checkSetupDone reads it.
	 */
	boolean mSetupDone = false;
	/**
	 * Once true it is never reset. From then on checkNotDisposed throws, and a late
	 * onServiceConnected returns without touching any state.
	 */
	boolean mDisposed = false;

	/**
	 * Holds the application context, so the binding outlives any one activity; dispose sets it to
	 * null.
	 */
	Context mContext;
	String mPackageName;
	/**
	 * Null until the service connects, and set back to null on disconnect and on dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String mSignatureBase64;

	/**
	 * The request code of the most recent launchPurchaseFlow; handleActivityResult claims only
	 * results that carry it.
	 */
	int mRequestCode;
	/**
	 * The listener of the pending purchase. handleActivityResult takes it and clears it, so each
	 * listener hears at most one result.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Keeps the application context rather than the one passed in, plus the package name sent with
	 * every billing call.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPackageName = mContext.getPackageName();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds Play's billing service; the listener hears whether in-app billing v3 is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// A helper whose setup has already succeeded refuses a second call instead of binding
		// again.
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

		// The connection is kept in mServiceConn so that dispose can unbind this same object.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, so no listener fires on a
				// disposed helper.
				if (mDisposed) return;
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Asks for API version 3 and the inapp type. Any non-zero answer ends setup
					// with that code and leaves mSetupDone false.
					int response = mService.isBillingSupported(3, mPackageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						if (listener != null) listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mSetupDone = true;
				} catch (RemoteException e) {
					if (listener != null) listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// Success is reported only after mSetupDone is set, so the listener may start
				// purchases straight away.
				if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to Play's package means only that app's service can answer the
		// bind.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, nothing matched the intent. The listener then gets code
		// 3, and onServiceConnected never runs.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Unbinds the service. The helper cannot be used afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// The unbind is skipped before startSetup, and on a second dispose, because mServiceConn
		// is null in both cases.
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Opens Play's purchase screen for the SKU; its result comes back to the activity's
	 * onActivityResult with requestCode and must be passed to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		try {
			// Sends an empty developer payload. Any non-OK code goes to the listener with a null
			// purchase, and no request state is stored.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mPackageName, sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The code and listener are stored before the screen opens, because the screen's
			// result only arrives later, in handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Uses an empty fill-in intent and zero flags, so the pending intent is sent
			// unchanged.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's result: returns false for any other request code. A purchase is
	 * reported only when Play answered OK with purchase data whose signature verifies.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The request-code check comes before the state checks, so results for other requests pass
		// through even on a disposed helper.
		if (requestCode != mRequestCode) return false;
		checkNotDisposed();
		checkSetupDone("handleActivityResult");

		// The listener is taken and cleared first, so a repeated result with the same code reaches
		// no one.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int responseCode = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// For example, RESULT_OK with a RESPONSE_CODE of 0 but no signature extra gives -1002.
			// Both extras present but a signature that does not verify gives -1003.
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
				} else if (!verifyPurchase(purchaseData, dataSignature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				} else {
					try {
						purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				// The screen closed normally but Play reported an error, and Play's code is passed
				// on unchanged.
				result = new IabResult(responseCode, "Problem purchashing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel maps to code 1, whatever RESPONSE_CODE said.
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		logDebug(result.toString());
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Reads the owned items off the calling thread; the listener runs on the calling thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// The Handler is bound to the calling thread's looper, so that thread must have one, as
		// the main thread does.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				// The pages of getPurchases are read on this worker thread. inv keeps whatever was
				// added before a failure, so the listener can get a partly filled inventory
				// together with an error result.
				final IabResult result = queryPurchases(inv);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase off the calling thread; the listener runs on the calling thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("consume");
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				IabResult consumeResult;
				try {
					// Each IabException thrown by consume becomes the result handed to the
					// listener.
					consume(purchase);
					consumeResult = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} catch (IabException e) {
					consumeResult = e.getResult();
				}
				final IabResult result = consumeResult;
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	void consume(Purchase itemInfo) throws IabException {
		// Only inapp purchases may be consumed; any other type fails with -1010 before any service
		// call is made.
		if (!ITEM_TYPE_INAPP.equals(itemInfo.getItemType())) {
			throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + itemInfo.getItemType() + "' can't be consumed.");
		}
		String token = itemInfo.getToken();
		// An empty token fails with -1007. Purchase produces one when the JSON has neither token
		// key.
		if (TextUtils.isEmpty(token)) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.getSku());
		}
		try {
			// Any non-OK code from the service is rethrown as it stands.
			int response = mService.consumePurchase(3, mPackageName, token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo.getSku(), e);
		}
	}

	/** Fills inv with every owned item whose signature verifies. */
	IabResult queryPurchases(Inventory inv) {
		boolean verificationFailed = false;
		String continueToken = null;
		try {
			// Play returns owned items in pages. Each continuation token is sent back until one
			// comes back empty or absent.
			do {
				Bundle ownedItems = mService.getPurchases(3, mPackageName, ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCodeFromBundle(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				// Both lists must be present. They are read in parallel: signature i belongs to
				// purchase data i.
				if (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					// A purchase that fails verification is skipped, but the rest of the pages are
					// still read. The failure is reported only after the last page.
					if (verifyPurchase(purchaseData, signature)) {
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
					} else {
						Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
						verificationFailed = true;
					}
				}
				continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		// For example, three owned items with one bad signature leave two items in inv and return
		// -1003 instead of OK.
		if (verificationFailed) {
			return new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** True when signature is the SHA1withRSA signature of signedData under the app's public key. */
	boolean verifyPurchase(String signedData, String signature) {
		// Empty data, an empty key or an empty signature never verify, so a purchase without a
		// signature is refused.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and parsed on every call. A malformed key ends in the catch and
			// returns false, just like a bad signature.
			byte[] decodedKey = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// Verification runs over the UTF-8 bytes of the JSON exactly as received, so the
			// string passed in must be the one Play sent.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/** A missing RESPONSE_CODE counts as OK; a Long is narrowed to int. */
	int getResponseCodeFromBundle(Bundle b) {
		Object o = b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		else if (o instanceof Integer) return ((Integer) o).intValue();
		else if (o instanceof Long) return (int) ((Long) o).longValue();
		else throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
	}

	/**
	 * Follows the same rules as getResponseCodeFromBundle but reads the intent's extras; an intent
	 * with no extras counts as OK.
	 */
	int getResponseCodeFromIntent(Intent i) {
		Object o = i.getExtras() == null ? null : i.getExtras().get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		else if (o instanceof Integer) return ((Integer) o).intValue();
		else if (o instanceof Long) return (int) ((Long) o).longValue();
		else throw new RuntimeException("Unexpected type for intent response code: " + o.getClass().getName());
	}

	void checkNotDisposed() {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
