/*
 * Drives the game's store through MainActivity's static calls against PlayBillingService, bound by
 * PlayStore, and reads the outcome codes that ShadowGRStoreKit records in NativeCalls. openStore
 * rebinds the service, clears recorded calls, sets the key that getStorePublicKey returns, builds
 * the activity, opens the store and idles the main looper so work posted there runs before the
 * test. A purchase is played out by PlayStore.answerPurchase, which runs the purchase screen and
 * returns its result to the activity. The tests cover an unpaid sale, the signature check and how
 * handleInventory splits items.
 */
package jp.cytatix.pocolondungeons.lib;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import jp.cytatix.pocolondungeons.MainActivity;
import jp.cytatix.pocolondungeons.lib.InAppBilling.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeCalls;
import playbilling.PlayBillingService;
import playbilling.PlayStore;

/** The game's store through MainActivity's static calls, GRStoreKit and IabHelper, against Play's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GRStoreKitTest {
	/**
	 * The activity that answerPurchase delivers the purchase result to.
	 */
	private MainActivity game;

	@Before
	public void openStore() {
		PlayStore.bindBillingService();
		NativeCalls.clear();
		// Empty by default; the signature test sets a real key and reopens the store.
		NativeCalls.storePublicKey = "";
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.storeOpen();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits with ApiTestSupport.waitFor until a call of that name is recorded, then returns its
	 * first argument, the code the shadow recorded.
	 */
	private static Object last(String nativeCall) {
		waitFor(() -> NativeCalls.last(nativeCall) != null);
		return NativeCalls.last(nativeCall).args.get(0);
	}

	@Test
	public void unpaidPurchaseConsumeAndUnfinishedCheckReachNative() throws Exception {
		// bindBillingService left no seller set, so this sale is unpaid and is expected to give
		// STORE_STATE_ERROR and no purchase data.
		MainActivity.startPurchase("gem_100");
		PlayStore.answerPurchase(game);
		assertEquals(GRStoreKit.STORE_STATE_ERROR, last("storeResult"));
		assertNull(MainActivity.getParchaseData());

		// The token was never sold, so the consume is expected to fail.
		MainActivity.consumeProduct("c2ln", "{\"productId\":\"gem_100\",\"purchaseToken\":\"never-bought\"}");
		assertEquals(GRStoreKit.CONSUME_STATE_ERROR, last("consumeResult"));

		// Nothing is left unconsumed, so PURCHASE_STATE_CONSUMED is expected.
		MainActivity.resumeUnfinishedPurchase();
		assertEquals(GRStoreKit.PURCHASE_STATE_CONSUMED, last("checkUnfinishedPurchaseResult"));
	}

	@Test
	public void aPurchaseIsTakenOnlyWithTheGameKeysSignature() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair gameKey = generator.generateKeyPair();
		// The X.509 encoding in Base64 without line breaks, as getStorePublicKey hands it back.
		NativeCalls.storePublicKey = Base64.encodeToString(gameKey.getPublic().getEncoded(), Base64.NO_WRAP);
		// The store is reopened after the key changes, and the looper is idled again as in
		// openStore.
		MainActivity.storeClose();
		MainActivity.storeOpen();
		shadowOf(Looper.getMainLooper()).idle();

		// Signed with a second, unrelated key, so the purchase is expected to be refused.
		PlayStore.sellSignedWith(generator.generateKeyPair().getPrivate());
		MainActivity.startPurchase("gem_100");
		PlayStore.answerPurchase(game);
		assertEquals(GRStoreKit.STORE_STATE_ERROR, last("storeResult"));

		PlayBillingService.reset();
		PlayStore.sellSignedWith(gameKey.getPrivate());
		// Cleared so that last() waits for this sale's storeResult, not the error recorded above.
		NativeCalls.clear();
		MainActivity.startPurchase("gem_100");
		PlayStore.answerPurchase(game);
		assertEquals(GRStoreKit.STORE_STATE_FINISH, last("storeResult"));
		assertTrue(MainActivity.getParchaseData().contains("\"productId\":\"gem_100\""));

		MainActivity.resumeUnfinishedPurchase();
		assertEquals(GRStoreKit.PURCHASE_STATE_UNCONSUMED, last("checkUnfinishedPurchaseResult"));
		// The purchase is consumed with its own signature and data, as the game would after a
		// resume.
		MainActivity.consumeProduct(MainActivity.getSignature(), MainActivity.getParchaseData());
		assertEquals(GRStoreKit.CONSUME_STATE_SUCCESS, last("consumeResult"));
	}

	@Test
	public void handleInventoryKeepsNcItemsAndConsumesTheRest() throws Exception {
		// nc_costume is expected to be kept in nonConsuActivityInstanceItem and not consumed:
		// after idling the looper there is still no consumeResult.
		GRStoreKit.handleInventory(new Purchase("inapp", "{\"productId\":\"nc_costume\",\"purchaseToken\":\"t1\"}", "s"));
		assertTrue(GRStoreKit.nonConsuActivityInstanceItem.contains("nc_costume"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(NativeCalls.last("consumeResult"));

		GRStoreKit.handleInventory(new Purchase("inapp", "{\"productId\":\"gem_100\",\"purchaseToken\":\"t2\"}", "s"));
		// gem_100 is consumed instead; token t2 was never sold, so CONSUME_STATE_ERROR shows that
		// a consume was tried.
		assertEquals(GRStoreKit.CONSUME_STATE_ERROR, last("consumeResult"));
	}
}
