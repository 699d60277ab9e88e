/*
 * Checks how IABV3Helper.Receipt and the InAppBilling Purchase class read Play's signed purchase
 * JSON. Receipt.create returns null unless it has both the JSON and the signature and all seven
 * fields, while Purchase reads the sku and token and throws on text that is not JSON.
 */
package com.ixnovio.platform.iab.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import jp.cytatix.pocolondungeons.lib.InAppBilling.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How both Play billing helpers read Play's signed purchase JSON. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDataTest {
	/**
	 * The JSON holds seven fields: orderId, packageName, productId, purchaseTime, purchaseState,
	 * developerPayload and purchaseToken.
	 */
	private static final String SIGNED = "{\"orderId\":\"GPA.1\",\"packageName\":\"p\",\"productId\":\"coins_100\","
			+ "\"purchaseTime\":1400000000000,\"purchaseState\":0,\"developerPayload\":\"20160001\",\"purchaseToken\":\"tok\"}";

	@Test
	public void receiptNeedsBothPartsAndAllSevenFields() {
		IABV3Helper.Receipt receipt = IABV3Helper.Receipt.create(SIGNED, "sig");
		assertEquals("20160001", receipt.developerPayload);
		assertEquals("coins_100", receipt.productId);
		assertEquals(1400000000000L, receipt.purchaseTime);
		assertEquals("tok", receipt.purchaseToken);

		assertNull(IABV3Helper.Receipt.create(SIGNED, null));
		assertNull(IABV3Helper.Receipt.create(null, "sig"));
		// Removing only purchaseState is enough for create to return null.
		assertNull(IABV3Helper.Receipt.create(SIGNED.replace("\"purchaseState\":0,", ""), "sig"));
	}

	@Test
	public void purchaseTakesSkuAndTokenAndRefusesBrokenJson() throws Exception {
		Purchase purchase = new Purchase("inapp", SIGNED, "sig");
		assertEquals("coins_100", purchase.getSku());
		assertEquals("tok", purchase.getToken());
		assertEquals(SIGNED, purchase.getOriginalJson());
		// When there is no purchaseToken, Purchase takes the token from a "token" field.
		assertEquals("old", new Purchase("inapp", "{\"productId\":\"a\",\"token\":\"old\"}", "s").getToken());
		try {
			new Purchase("inapp", "not json", "s");
			fail();
		} catch (JSONException expected) {
		}
	}
}
