/*
 * Prepares the Play side of the device for Robolectric tests: the billing service bound to the
 * billing BIND intent, the Play Store package installed, purchases signed with a given key, and a
 * purchase screen played to its end. bindBillingService comes first, since it resets the service.
 * sellSignedWith follows when sales should be paid, and answerPurchase runs only after the code
 * under test has launched the purchase through an IntentSender. The seller is static, so it lasts
 * until the next reset.
 */
package playbilling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The device's Play Store for the tests: the billing stand-in bound, the store app installed. */
public final class PlayStore {
	private PlayStore() {
	}

	/** Play's billing service answers bindings (unpaid until a test says otherwise). */
	public static void bindBillingService() {
		// Reset first, so that a seller set by an earlier test doesn't carry over.
		PlayBillingService.reset();
		PlayBillingService service = Robolectric.setupService(PlayBillingService.class);
		// A bindService call with an intent like this one is answered with the binder that the
		// service's onBind returned.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayBillingService.class.getName()), service.onBind(bind));
	}

	/** The Play Store app (version 5.0) is installed, answers market links and installed this app. */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.versionName = "5.0.0";
		shadowOf(app.getPackageManager()).installPackage(store);
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.android.vending";
		market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), market);
		// Marks this app as installed by com.android.vending.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
	}

	/**
	 * Static and not reset by any method here, so order ids keep counting across sales and tests:
	 * GPA.0000-1, GPA.0000-2 and so on.
	 */
	private static int nextOrder = 1;

	/** Play's billing stand-in makes purchases from now on, signed with key (SHA1withRSA). */
	public static void sellSignedWith(final PrivateKey key) {
		PlayBillingService.setSeller(new PlayBillingService.Seller() {
			@Override
			public String[] sell(String packageName, String sku, String developerPayload) throws Exception {
				// The exact JSON text that gets signed; a random purchaseToken makes each sale
				// distinct, and purchaseState is 0.
				String data = new JSONObject().put("orderId", "GPA.0000-" + nextOrder++).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString()).toString();
				// The signature is over the UTF-8 bytes of that text and is returned
				// Base64-encoded without line breaks, after the data.
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(key);
				signer.update(data.getBytes(StandardCharsets.UTF_8));
				return new String[] {data, Base64.getEncoder().encodeToString(signer.sign())};
			}
		});
	}

	/** Opens the purchase screen the caller launched and hands its answer back to the caller. */
	public static void answerPurchase(Activity caller) throws Exception {
		// Needs the caller to have started an IntentSender for result; send() starts the screen's
		// intent, which is then read as the next started activity.
		ShadowActivity.IntentSenderRequest request = shadowOf(caller).getLastIntentSenderRequest();
		request.send();
		Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only create() runs, so the result read below is whatever the screen set by the end of
		// onCreate.
		Activity screen = Robolectric.buildActivity(PlayBillingService.PurchaseScreen.class, screenIntent).create().get();
		// The result goes back with the request code the caller chose, as Android delivers it.
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}
}
