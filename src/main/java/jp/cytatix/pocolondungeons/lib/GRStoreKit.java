/*
 * Bridges in-app billing to native code through IabHelper. storeOpen builds the helper and sets it
 * up asynchronously, startPurchase launches the purchase flow, and activityResultFunc forwards the
 * activity result and reports the outcome. checkUnfinishedPurchase looks for owned purchases, and
 * consumeProduct or handleInventory consume them. All state is static and shared by every
 * instance: the helper, the open flag, the last result code, and the last purchase JSON and
 * signature. Results go back through the three native methods, not return values. Until
 * storeOpen's setup callback succeeds, purchases and checks report failure or "consumed" at once.
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.cytatix.pocolondungeons.lib.InAppBilling.IabHelper;
import jp.cytatix.pocolondungeons.lib.InAppBilling.IabResult;
import jp.cytatix.pocolondungeons.lib.InAppBilling.Inventory;
import jp.cytatix.pocolondungeons.lib.InAppBilling.Purchase;

import org.json.JSONException;

public class GRStoreKit {

	/**
	 * Last purchase outcome, one of the STORE_STATE_ values; written by storeOpen,
	 * PurchasingRestore, the purchase listener and activityResultFunc, read by getStoreResult and
	 * sent by activityResultFunc.
	 */
	static int StoreResultCode = GRStoreKit.STORE_STATE_NONE;
	// StoreKit Result Code
	static final int STORE_STATE_NONE			=0;
	static final int STORE_STATE_FINISH			=1;
	static final int STORE_STATE_RESTORED		=2;
	static final int STORE_STATE_CANCEL			=3;
	static final int STORE_STATE_ERROR			=4;
	static final int STORE_STATE_MULTIPLE		=5;
	static final int STORE_STATE_DEFERRED		=6;
	static final int STORE_STATE_MAX			=7;
	static final int STORE_STATE_FAILED			=8;

	/**
	 * Set true only in the setup-success callback of storeOpen; startPurchase and
	 * checkUnfinishedPurchase test it before touching mHelper. Because it is static, constructing
	 * any new instance resets it for all of them.
	 */
	static boolean isOpened;
	
	// Consume Result Code
	static final int CONSUME_STATE_SUCCESS = 0;
	static final int CONSUME_STATE_ERROR   = 1;
	
	// Check Unfinished Purchase Result Code
	static final int PURCHASE_STATE_CONSUMED		= 0;
	static final int PURCHASE_STATE_UNCONSUMED		= 1;
	
	// Purchase data
	static String purchase_data = null;
	static String purchase_signature = null;

	// IAP Helper
	static IabHelper mHelper;
	static final int RC_REQUEST = 10000; // arbitrary code

	// Non Consumable Item List
	static List<String> nonConsuActivityInstanceItem = new ArrayList<String>();
	
	public GRStoreKit() {
		isOpened = false;
	}

	public boolean isOpened() {
		return isOpened;
	}
	
	// ネイティブ側にイベントを送信
	public static native void storeResult(int code);
	public static native void consumeResult(int state);
	public static native void checkUnfinishedPurchaseResult(int state);
	
	
	/*******************************************************************
	// StoreKitのイベントを取得
	*******************************************************************/
	public static int getStoreResult(){
		return StoreResultCode;
	}
	/*******************************************************************
	// 購入に関係するデータを取得
	*******************************************************************/
	public static String getParchaseData(){
		return purchase_data;
	}
	public static String getSignature(){
		return purchase_signature;
	}
	
	/*******************************************************************
	// ActivityResultFuncの取得
	*******************************************************************/
	public boolean activityResultFunc(int requestCode, int resultCode, Intent date) {
		// Returns false when there is no helper or the helper does not claim the result, leaving
		// the caller to handle it; otherwise it sends whatever StoreResultCode holds after the
		// response check.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, date)) {
	        
			int response = 1;
			// Purchase Result in Date
			if(date != null){
				// A missing extra reads as 0 and counts as success, while a null Intent keeps 1
				// and counts as a cancel; e.g. date == null gives response 1, StoreResultCode
				// becomes STORE_STATE_CANCEL (3) and 3 is sent. Any other response leaves the code
				// as the listener or storeOpen left it.
				response = date.getIntExtra("RESPONSE_CODE", 0);	
			}

			Log.d("GRStoreKit", "Purchase Finish(" + "Result:" + resultCode + " response:" + response + " storeResult:" + StoreResultCode  + ")");
			
			if (response == 0) { // Purchase OK
				// purchase data and result are set by mPurchaseFinishedListener
			} else if (response == 1) { // Purchase Cancel
				StoreResultCode = STORE_STATE_CANCEL;
			}
			
			// Call Native Method
			storeResult(StoreResultCode);
			return true;
		}
		return false;
	}
	
	/*******************************************************************
	// 課金の開始
	*******************************************************************/
	public void startPurchase(final Activity activity ,final String xml_id) {
		try {
			// Before setup succeeds, or after storeClose, the purchase is refused with
			// STORE_STATE_FAILED without touching the helper; a launched flow's outcome arrives
			// through mPurchaseFinishedListener and activityResultFunc.
			if(isOpened){
				mHelper.launchPurchaseFlow(activity, xml_id, RC_REQUEST,
						mPurchaseFinishedListener);
			} else {
				storeResult(STORE_STATE_FAILED);
			}
		} catch (IllegalStateException e) {
			storeResult(STORE_STATE_ERROR);
			Log.d("GRStoreKit", e.toString());
		} catch ( Exception e) {
			storeResult(STORE_STATE_ERROR);
			Log.d("GRStoreKit", e.toString());
		}
	}
	static public void PurchasingRestore(){
		// Only overwrites the shared result code; nothing is queried or sent to native code here.
		StoreResultCode = STORE_STATE_ERROR;
	}
	/*******************************************************************
	// ストアのクローズ
	*******************************************************************/
	public void storeClose() {
		Log.d("GRStoreKit", "store Close");
		// The helper is disposed before the reference is dropped, and isOpened is cleared so later
		// purchases and checks take their not-open branch instead of using a null helper.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		isOpened = false;
	}

	/*******************************************************************
	// ストアのオープン
	*******************************************************************/
	public void storeOpen(Context context , String xml_key) {
		Log.d("GRStoreKit", "storeOpen");
		
		// Clears all shared state first, so values from an earlier session cannot be reported for
		// this one.
		isOpened = false;
		StoreResultCode = STORE_STATE_NONE;
		purchase_data = null;
		purchase_signature = null;

		String base64EncodedPublicKey = xml_key;

		mHelper = new IabHelper(context, base64EncodedPublicKey);
		if(mHelper == null){
			storeResult(STORE_STATE_ERROR);
			Log.d("GRStoreKit", "Helper Null");
		} else {
			// setup debug logging
			mHelper.enableDebugLogging(false);

			try {
				// setUp call back
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (result.isFailure()) {
							// when storeKit is failed
							storeResult(STORE_STATE_ERROR);
							Log.d("GRStoreKit", "setup failure");
						} else {
							Log.d("GRStoreKit", "setup success");
							isOpened = true;						
						}
					}
				});
			} catch (NullPointerException e) {
				storeResult(STORE_STATE_ERROR);
				Log.d("GRStoreKit", "Helper startUp Failed");
			}
		}
	}

	/*******************************************************************
	// 未完了課金の復帰後チェック
	*******************************************************************/
	public void checkUnfinishedPurchase() {
		try {
			// With the store open the answer comes later from mGotInventoryListener; otherwise,
			// and on any exception, PURCHASE_STATE_CONSUMED is reported at once, so "not checked"
			// looks the same as "nothing pending".
			if(isOpened){
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} else {
				checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
			}
		} catch (IllegalStateException e) {
			checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
			Log.d("GRStoreKit", e.toString());
		} catch ( Exception e) {
			checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
			Log.d("GRStoreKit", e.toString());
		}
	}
	
	/*******************************************************************
	// 課金の消費
	*******************************************************************/
	public static void consumeProduct(String signature , String data){
		try {
        	// Rebuilds the purchase as item type "inapp" from the stored JSON and signature; a
        	// JSONException reports CONSUME_STATE_ERROR. There is no isOpened check, so after
        	// storeClose the null helper ends in the catch-all and also reports an error.
        	Purchase inventoryItem = new Purchase("inapp", data, signature);
			mHelper.consumeAsync(inventoryItem, mConsumeFinishedListener);
		} catch (JSONException e) {
			consumeResult(CONSUME_STATE_ERROR);
			Log.d("GRStoreKit", e.toString());
		} catch (IllegalStateException e) {
			consumeResult(CONSUME_STATE_ERROR);
			Log.d("GRStoreKit", e.toString());
		} catch (Exception e) {
			consumeResult(CONSUME_STATE_ERROR);
			Log.d("GRStoreKit", e.toString());
		}
	}
	public static void handleInventory(Purchase p) {

		// SKUs starting with "nc" are collected as non-consumable and stay owned; every other SKU
		// is consumed, with the outcome sent by mConsumeFinishedListener.
		if (p.getSku().substring(0, 2).equals("nc")) {
			// 非消費アイテムの場合
			nonConsuActivityInstanceItem.add(p.getSku());
		} else {
			try {
				mHelper.consumeAsync(p, mConsumeFinishedListener);
			} catch (IllegalStateException e) {
				consumeResult(CONSUME_STATE_ERROR);
				Log.d("GRStoreKit", e.toString());
			}
		}
	}

	/*******************************************************************
	// Listeners
	*******************************************************************/
	// Listener that's called when we finish querying the items and unfinished purchases
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// mHelper becomes null only through storeClose, so a query finishing after close
			// reports PURCHASE_STATE_CONSUMED.
			if (mHelper == null) {
				checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
				return;
			}

			if (result.isFailure()) {
				checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
				return;
			} else {
				// Stops at the first owned SKU that has a purchase record, stores its JSON and
				// signature and reports UNCONSUMED; further owned items wait for a later check. An
				// empty inventory falls through to CONSUMED.
				for (String str : inventory.getAllOwnedSkus()) {
					Purchase p = inventory.getPurchase(str);

					if(p != null){
						// get unfinished purchase
						purchase_data = (String) p.getOriginalJson();
						purchase_signature = (String) p.getSignature();
						checkUnfinishedPurchaseResult(PURCHASE_STATE_UNCONSUMED);
						return;
					}
				}
				checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
			}
		}
	};

	// Callback for when a purchase is finished
	// on failure StoreResultCode is set to cancel or error,
	// on success the purchase data and signature are stored
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// Results arriving after storeClose are dropped. This listener only sets shared state;
			// activityResultFunc is what sends it to native code.
			if (mHelper == null){
				return;
			}
	
			if (result.isFailure()) {
				Log.d("GRStoreKit", "OnIabPurchaseFinished Failer: " + result.getResponse());

			    // Response 1 yields STORE_STATE_CANCEL (3); any other failure value, e.g. 7,
			    // yields STORE_STATE_ERROR (4).
			    if (result.getResponse() == 1) { // Purchase Canceled
					StoreResultCode = STORE_STATE_CANCEL;
				} else {
					StoreResultCode = STORE_STATE_ERROR;
				}
			} else if (purchase != null) {
				purchase_data = (String) purchase.getOriginalJson();
				purchase_signature = (String) purchase.getSignature();
				StoreResultCode = STORE_STATE_FINISH;
			} else {
				// A success without a purchase object counts as an error, so STORE_STATE_FINISH is
				// set only together with data and signature.
				StoreResultCode = STORE_STATE_ERROR;
			}
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// A null purchase reports an error even when the result is a success; each call sends
			// exactly one consumeResult.
			if (purchase == null) {
				consumeResult(CONSUME_STATE_ERROR);
			} else if (result.isSuccess()) {
				consumeResult(CONSUME_STATE_SUCCESS);
			} else {
				consumeResult(CONSUME_STATE_ERROR);
			}
		}
	};	
}
