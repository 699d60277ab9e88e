/*
 * Stand-in for Google Play's in-app billing service (API v3) and its purchase screen, which are
 * not on this machine. The service's binder answers the IInAppBillingService calls; getBuyIntent
 * hands out the purchase screen (PurchaseScreen), which answers for the Play Store.
 * It answers unpaid: the purchase screen returns RESULT_OK with response 6 (error, nothing was
 * bought), the user owns nothing and a consume fails as not owned (8). It has no paid path of its
 * own: only test code may hand it a Seller (tests' playbilling.PlayStore.sellSignedWith).
 */
package playbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingService extends Service {
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	public static final int RESPONSE_ERROR = 6;
	public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	public static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/** Makes a purchase: {purchase JSON, signature}. Only test code gives one. */
	public interface Seller {
		String[] sell(String packageName, String sku, String developerPayload) throws Exception;
	}

	/** null: unpaid. */
	private static Seller seller;
	/** Owned purchases by token: {sku, purchase JSON, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	/** Test code only: purchases are made from now on by seller. */
	public static synchronized void setSeller(Seller paidSeller) {
		seller = paidSeller;
	}

	/** Back to unpaid, owning nothing. */
	public static synchronized void reset() {
		seller = null;
		owned.clear();
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			if (isBillingSupported(apiVersion, packageName, type) != RESPONSE_OK) {
				answer.putInt("RESPONSE_CODE", RESPONSE_BILLING_UNAVAILABLE);
				return answer;
			}
			Intent screen = new Intent(PlayBillingService.this, PurchaseScreen.class)
					.putExtra("packageName", packageName).putExtra("sku", sku)
					.putExtra("developerPayload", developerPayload);
			answer.putInt("RESPONSE_CODE", RESPONSE_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (PlayBillingService.class) {
				for (String[] purchase : owned.values()) {
					skus.add(purchase[0]);
					data.add(purchase[1]);
					signatures.add(purchase[2]);
				}
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESPONSE_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (PlayBillingService.class) {
				return owned.remove(purchaseToken) != null ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** What the purchase screen answers: response 6 while unpaid, else the signed purchase. */
	static synchronized Intent buy(String packageName, String sku, String developerPayload) throws Exception {
		Intent result = new Intent();
		if (seller == null) {
			return result.putExtra("RESPONSE_CODE", RESPONSE_ERROR);
		}
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(sku)) {
				return result.putExtra("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
			}
		}
		String[] sold = seller.sell(packageName, sku, developerPayload);
		owned.put(new JSONObject(sold[0]).getString("purchaseToken"), new String[] {sku, sold[0], sold[1]});
		return result.putExtra("RESPONSE_CODE", RESPONSE_OK).putExtra("INAPP_PURCHASE_DATA", sold[0])
				.putExtra("INAPP_DATA_SIGNATURE", sold[1]);
	}

	/** Play's purchase screen: answers at once and closes. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				Intent in = getIntent();
				setResult(Activity.RESULT_OK, buy(in.getStringExtra("packageName"), in.getStringExtra("sku"),
						in.getStringExtra("developerPayload")));
			} catch (Exception e) {
				setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESPONSE_ERROR));
			}
			finish();
		}
	}
}
