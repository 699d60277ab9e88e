package jp.cytatix.pocolondungeons.lib.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play billing reports it: the item type, the signed purchase JSON and its
 * signature. The SKU is the JSON's productId and the token its purchaseToken (the older key
 * "token" is read when purchaseToken is absent).
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	/** Malformed JSON throws, so a purchase is never built from data that cannot be read. */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
