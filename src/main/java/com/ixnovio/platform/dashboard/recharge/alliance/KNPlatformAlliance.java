/*
 * Starts a channel payment activity from an intent URI and, when that activity's returned data
 * names a product, buys it through IABV3Helper and ends the hosting activity. doCharge launches
 * the channel activity for result with KNPLATFORM_CHANNEL_REQUEST_CODE, doIabCharge turns the
 * returned extras into a ProductItemModel, and iabPurchase checks the installed store app before
 * buying. Cancel, an IABV3Exception and an unusable store finish at once with result code
 * KNPLATFORM_CHANNEL_CONSOLE_GAME. Success, error and already-processed do the same after 800 ms,
 * but only when the activity is a KNPlatformChannelActivity. Redirect finishes with no result set.
 */
package com.ixnovio.platform.dashboard.recharge.alliance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.net.URISyntaxException;
import java.util.List;

public class KNPlatformAlliance {
	private static final String TAG = "KNPlatformAlliance";
	/**
	 * Request code passed to startActivityForResult when doCharge launches the channel activity.
	 */
	public static final int KNPLATFORM_CHANNEL_REQUEST_CODE = 3998;
	/**
	 * Result code this class passes to setResult before finishing; redirect is the one path that
	 * finishes without it.
	 */
	public static final int KNPLATFORM_CHANNEL_CONSOLE_GAME = 3999;
	private KNPlatformAlliance() {}
	
	private static KNPlatformAlliance instance = null;
	/**
	 * Lazily creates the single instance; the synchronized block keeps two threads from each
	 * creating one.
	 */
	public static KNPlatformAlliance getInstance() {
		synchronized (KNPlatformAlliance.class) {
			if (instance == null) {
				instance = new KNPlatformAlliance();
			}
		}
		return instance;
	}
	
	/**
	 * Buys the product only if an app with the expected package name resolves a market search
	 * intent and its versionName compares as 0 or -1 against the fixed version string. Otherwise
	 * it shows a not-available toast and finishes with an empty result.
	 */
	private void iabPurchase(final Activity activity, final ProductItemModel model, final Handler handler) {
		
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The intent is only resolved, never started, so it serves to list the installed apps that
		// handle market: links.
		Uri uri = Uri.parse("market://search?q=foo");
		intent.setData(uri);
		PackageManager manager = activity.getPackageManager();
		List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
		boolean valid = false;
		for (ResolveInfo rinfo : info) {
			if (rinfo.activityInfo.packageName.equals("com.android.vending")) {
				PackageInfo pi;
				try {
					pi = activity.getPackageManager().getPackageInfo(rinfo.activityInfo.packageName, 0);
					// valid stays false when the package lookup throws NameNotFoundException or
					// the comparison returns any other value, such as 1.
					int cmp = VersionHelper.compareKey(pi.versionName, "3.9.16");
					if (cmp == 0 || cmp == -1) {
						valid = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (valid) {
			try {
				
				IABV3Helper.getInstance().purchaseItem(activity, handler, model.getOrderId(), model.getId(), new IABV3Helper.OnPurchaseComplete() {

					// Overload reporting a numeric SDK order id; unlike the String overload it
					// neither notifies Charge.listener nor puts an order id extra on the result.
					@Override
					public void onSuccess(int code, long sdkOrderId) {
						String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_succesfully");
						CommonDialog.onErrorCodeWithCallback(activity, 
								text, 
								new CommonDialog.CommonDialogCallback() {
									@Override
									public void callback() {
										if (activity instanceof KNPlatformChannelActivity) {
											// new Handler() binds to the looper of the thread
											// running this dialog callback, so the finish runs
											// there 800 ms later.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent();
													activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
													activity.finish();
												}
											}, 800);
										}
									}
								},
								false
								);
						
					}
					
					@Override
					public void onSuccess(int code, final String thirdOrderId) {
						String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_succesfully");
						CommonDialog.onErrorCodeWithCallback(activity, text, 
								new CommonDialog.CommonDialogCallback() {

									@Override
									public void callback() {
										if (activity instanceof KNPlatformChannelActivity) {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													// Charge.listener is static and may be unset, hence
													// the null check; it is told the order id before the
													// result intent carries 3rdorderid back to the
													// caller.
													if (Charge.listener != null) {
														Charge.listener.onComplete(thirdOrderId);
													}
													Intent intent = new Intent();
													intent.putExtra("3rdorderid", thirdOrderId);
													activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
													activity.finish();
													
												}
											}, 800);
										}
									}
									
								}, 
								false
								);
					}
					
					@Override
					public void onRedirect(int code, String message) {
						// Finishes without setResult, so the caller receives whatever result was
						// set earlier, by default RESULT_CANCELED.
						activity.finish();
						KLog.w("charge", "on redirect");
					}
					
					@Override
					public void onError(int code, String message) {
						CommonDialog.onErrorCodeWithCallback(activity, message, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								if (activity instanceof KNPlatformChannelActivity) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent();
											activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
											activity.finish();
										}
									}, 800);
								}
							}
							
						}, false);
						KLog.d("charge", "on error");
					}
					
					@Override
					public void onCancel(int code, String message) {
						// Cancel skips both the dialog and the instanceof check, finishing any
						// activity at once.
						Intent intent = new Intent();
						activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
						activity.finish();
						KLog.d("charge", "on cancel");
					}
					
					@Override
					public void onAlreadyProcessed(int code, String message) {
						// No dialog here; only a KNPlatformChannelActivity is finished, after 800
						// ms.
						if (activity instanceof KNPlatformChannelActivity) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
									activity.finish();
								}
							}, 800);
						}
						KLog.d("charge", "already processed");
					}
					
				});
				
			} catch (IABV3Exception e) {
				// When purchaseItem throws, the flow ends here with the same empty result that the
				// other failures use.
				activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, new Intent());
				activity.finish();
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_iab_not_available"), Toast.LENGTH_LONG).show();
			activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, new Intent());
			activity.finish();
		}
		
	}
	
	/**
	 * Parses channelIntentUri with Intent.parseUri; a malformed URI or a missing target activity
	 * is only logged. The selector is cleared and the URI read and write grant flags are removed
	 * before resolving, so the launched activity gets no URI grants from this call. A resolved
	 * activity that is not exported is refused with a warning. If nothing resolves,
	 * startActivityForResult throws ActivityNotFoundException, which is caught.
	 */
	public void doCharge(Activity activity, String channelIntentUri) {
		Intent chargeIntent;
		try {
			chargeIntent = Intent.parseUri(channelIntentUri, 0);
			if (chargeIntent != null) {
				chargeIntent.setSelector(null);
				chargeIntent.setFlags(chargeIntent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				ResolveInfo target = activity.getPackageManager().resolveActivity(chargeIntent, 0);
				if (target != null && target.activityInfo != null && !target.activityInfo.exported) {
					KLog.w(TAG, "channel activity not exported: " + target.activityInfo.name);
					return;
				}
				chargeIntent.putExtra("actionCharge", true);
				KLog.d(TAG, "mintent="+chargeIntent);
				activity.startActivityForResult(chargeIntent, KNPLATFORM_CHANNEL_REQUEST_CODE);
			}
		} catch (URISyntaxException e) {
			KLog.w(TAG, e.toString());
		} catch (ActivityNotFoundException e) {
			KLog.w(TAG, e.toString());
		}
	}
	
	/**
	 * Expects productid and orderid among data's extras. The purchase starts only when
	 * KNPlatform.isGooglePlayMarket() is true; otherwise nothing happens.
	 */
	public void doIabCharge(Activity activity, Intent data, Handler handler) {
		Bundle extra = data.getExtras();
		String itemId = extra.getString("productid");
		String orderId = extra.getString("orderid");
		ProductItemModel model = new ProductItemModel();
		model.setId(itemId);
		model.setOrderId(orderId);
		if (KNPlatform.getInstance().isGooglePlayMarket()) {
			iabPurchase(activity, model, handler);
		}
	}
	
}
