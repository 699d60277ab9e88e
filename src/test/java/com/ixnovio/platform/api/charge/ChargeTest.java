package com.ixnovio.platform.api.charge;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.channel.Kick9ChannelPayActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import platformserver.Accounts;
import platformserver.PaymentRoutes;

/** The balance and a direct charge, against the server and channel SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	/**
	 * One object serves both listeners; amount is a boxed Long so null means the balance has not
	 * answered yet.
	 */
	static class Answer implements Balance.GetBalanceListener, Charge.DirectChargeListener {
		Long amount;
		String orderId;
		Error error;

		public void onComplete(long amount) {
			this.amount = amount;
		}

		public void onComplete(String orderId) {
			this.orderId = orderId;
		}

		public void onError(Error error) {
			this.error = error;
		}
	}

	@Test
	public void balanceIsReadFromTheServer() {
		ApiTestSupport.start(KNPlatformServerMode.PRODUCTION);
		Accounts.User user = ApiTestSupport.account("Nao");
		ApiTestSupport.login(user);
		PaymentRoutes.setBalance(user.uid, 250);
		Answer answer = new Answer();
		Balance.getBalance(answer);
		waitFor(() -> answer.amount != null || answer.error != null);
		assertEquals(Long.valueOf(250), answer.amount);
	}

	@Test
	public void directChargeIsLeftUnpaid() {
		Activity game = ApiTestSupport.start(KNPlatformServerMode.PRODUCTION);
		ApiTestSupport.login(ApiTestSupport.account("Nao"));
		ChargeItem item = new ChargeItem();
		item.setOrderId("game-order-7");
		item.setProductId("coins_550");
		Answer answer = new Answer();
		Charge.directChargeForGameCoin(item, answer);

		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		Intent page = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(KNPlatformChannelActivity.class.getName(), page.getComponent().getClassName());
		// Robolectric does not launch started activities, so the channel activity is built from
		// the captured intent.
		Activity channel = Robolectric.buildActivity(KNPlatformChannelActivity.class, page).setup().get();
		ShadowActivity.IntentForResult pay = shadowOf(channel).getNextStartedActivityForResult();
		assertEquals(Kick9ChannelPayActivity.class.getName(), pay.intent.getComponent().getClassName());
		// Only create() runs on the pay screen; its result code and intent are then handed back to
		// the channel activity as if it had finished.
		Activity payScreen = Robolectric.buildActivity(Kick9ChannelPayActivity.class, pay.intent).create().get();
		shadowOf(channel).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());

		waitFor(() -> answer.error != null);
		assertNull(answer.orderId);
		assertEquals(0, PaymentRoutes.order(pay.intent.getStringExtra("orderid")).status);
	}
}
