/*
 * Checks that message counts polled after login reach the system-message and custom-service
 * callbacks registered on the platform. Each callback appends the number it gets to a list, so a
 * list's size counts calls and its entries hold the values. The poll manager is a singleton, so it
 * is cleared after each test.
 */
package com.ixnovio.platform.poll;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.login.VariableManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.Accounts;
import platformserver.ApiRoutes;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
	private final List<Long> system = new ArrayList<Long>();
	private final List<Long> customService = new ArrayList<Long>();

	private void startWithCallbacks() {
		ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		ApiTestSupport.setGameCallback();
		KNPlatform.getInstance().setKNPlatformSystemMessageCallback(number -> system.add(number));
		KNPlatform.getInstance().setKNPlatformCustomServiceCallback(number -> customService.add(number));
	}

	@After
	public void stop() {
		PullManager.getInstance().clear();
	}

	@Test
	public void newMessageCountsReachTheCallbacksAfterLogin() {
		startWithCallbacks();
		Accounts.User user = ApiTestSupport.account("Frank");
		ApiRoutes.addSystemMessage(user.uid);
		ApiRoutes.addSystemMessage(user.uid);
		ApiRoutes.addCustomServiceMessage(user.uid);
		// The messages are added before login so that the first poll after login already sees
		// them.
		ApiTestSupport.login(user);

		waitFor(() -> !system.isEmpty() && !customService.isEmpty());
		assertEquals(Long.valueOf(2), system.get(0));
		assertEquals(Long.valueOf(1), customService.get(0));
		// The system count is also kept as the message number in VariableManager.
		assertEquals(2, VariableManager.getInstance().getMsgNum());

		ApiRoutes.addCustomServiceMessage(user.uid);
		// Triggers one more poll by hand instead of waiting for the schedule; the new count covers
		// both custom-service messages.
		PullManager.getInstance().schedulePollAd(false);
		waitFor(() -> customService.size() == 2);
		assertEquals(Long.valueOf(2), customService.get(1));
	}

	@Test
	public void zeroCountsKeepThePreviousNumbersAndCallNobody() {
		startWithCallbacks();
		// Nonzero seeds let the test tell a zero answer from untouched state.
		VariableManager.getInstance().setMsgNum(5);
		VariableManager.getInstance().setCsType(1);
		ApiTestSupport.login(ApiTestSupport.account("Grace"));

		// csType dropping to 0 shows that the poll answer was handled, while msgNum keeps the
		// seeded 5.
		waitFor(() -> VariableManager.getInstance().getCsType() == 0);
		assertEquals(5, VariableManager.getInstance().getMsgNum());
		assertTrue(system.isEmpty() && customService.isEmpty());
	}
}
