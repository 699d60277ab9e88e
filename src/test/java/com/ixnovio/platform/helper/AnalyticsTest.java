/*
 * Checks which analytics events a login records in production mode and that sandbox mode records
 * none. Events are read back from Kick9PlatformAnalytics as "kind:id" strings in recorded order.
 */
package com.ixnovio.platform.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.tendcloud.tenddata.Kick9PlatformAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Keeps the order of events(), so an index found in this list also points at the same event in
	 * events().
	 */
	private static List<String> recorded() {
		List<String> list = new ArrayList<String>();
		for (Kick9PlatformAnalytics.Event event : Kick9PlatformAnalytics.events()) {
			list.add(event.kind + ":" + event.id);
		}
		return list;
	}

	@Test
	public void productionLoginIsRecordedWithItsAdConversion() {
		Kick9PlatformAnalytics.clear();
		ApiTestSupport.start(KNPlatformServerMode.PRODUCTION);
		Accounts.User user = ApiTestSupport.account("Heidi");
		ApiTestSupport.login(user);

		List<String> recorded = recorded();
		// The init event must come first, before anything the login records.
		assertEquals("init:1000000029", recorded.get(0));
		assertTrue(recorded.toString(), recorded.contains("login:" + user.uid));
		assertTrue(recorded.contains("event:login_by_kick9_account"));
		// The index of the login conversion event is used to read that event's values from the
		// underlying list.
		int conversion = recorded.indexOf("event:" + Kick9AdvertiseManager.EVENT_LOGIN);
		assertEquals(user.uid, Kick9PlatformAnalytics.events().get(conversion).values.get("userid"));
	}

	@Test
	public void sandboxSendsNothing() {
		Kick9PlatformAnalytics.clear();
		ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		ApiTestSupport.login(ApiTestSupport.account("Ivan"));
		// A direct event call is made as well, so the empty list shows that it too is dropped in
		// sandbox mode.
		LYPlatformAnalytics.onEvent(null, "enter_profile", null);
		assertTrue(recorded().isEmpty());
	}
}
