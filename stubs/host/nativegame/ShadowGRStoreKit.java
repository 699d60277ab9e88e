/*
 * Stand-in for the native game side of GRStoreKit (see NativeCalls).
 */
package nativegame;

import jp.cytatix.pocolondungeons.lib.GRStoreKit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native store callback only records its int argument in NativeCalls.
 */
@Implements(value = GRStoreKit.class, isInAndroidSdk = false)
public class ShadowGRStoreKit {
	@Implementation
	protected static void storeResult(int code) {
		NativeCalls.record("storeResult", code);
	}

	@Implementation
	protected static void consumeResult(int state) {
		NativeCalls.record("consumeResult", state);
	}

	@Implementation
	protected static void checkUnfinishedPurchaseResult(int state) {
		NativeCalls.record("checkUnfinishedPurchaseResult", state);
	}
}
