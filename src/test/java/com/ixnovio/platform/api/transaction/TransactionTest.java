package com.ixnovio.platform.api.transaction;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platformserver.Accounts;
import platformserver.PaymentRoutes;

/** Transaction.purchaseItem spends coins at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
	/**
	 * Records the transaction id or a cancel; errors are ignored, so a failed purchase surfaces as
	 * a waitFor timeout.
	 */
	static class Answer implements Transaction.ApplyTransacationListener {
		String transactionId;
		boolean cancelled;

		public void onComplete(String transactionId) {
			this.transactionId = transactionId;
		}

		public void onError(Error error) {
		}

		public void onCancel() {
			cancelled = true;
		}
	}

	/**
	 * Quantity 2 at unit price 10 totals 20, which the confirm test finds as 20.0 in the message.
	 */
	private static BillingItem sword() {
		BillingItem item = new BillingItem();
		item.setThirdBillingId("bill-1");
		item.setProductId("sword");
		item.setProductName("Iron Sword");
		item.setDescription("A sword / for you");
		item.setQuantity(2);
		item.setUnitPrice(10);
		return item;
	}

	/** The message and the buttons of the next CommonDialog, once it shows. */
	private static List<TextView> dialogTexts(Dialog before) {
		// The dialog must differ from the one seen before purchaseItem, be a CommonDialog and be
		// showing, so a dialog left from setup cannot satisfy the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CommonDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		List<TextView> texts = new ArrayList<TextView>();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		collect(content, texts);
		return texts;
	}

	/**
	 * Walks depth first with children in index order, so the message and buttons come out in
	 * layout order.
	 */
	private static void collect(View view, List<TextView> texts) {
		if (view instanceof TextView) {
			texts.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static Accounts.User buyer(long coins) {
		ApiTestSupport.start(KNPlatformServerMode.PRODUCTION);
		Accounts.User user = ApiTestSupport.account("Ren");
		ApiTestSupport.login(user);
		PaymentRoutes.setBalance(user.uid, coins);
		return user;
	}

	@Test
	public void tooFewCoinsOfferTheRechargeCenterOrCancel() {
		// 15 coins is below the 20 that two swords cost, so the insufficient-money message is
		// expected.
		buyer(15);
		Answer answer = new Answer();
		Dialog before = ShadowDialog.getLatestDialog();
		Transaction.purchaseItem(sword(), answer);
		List<TextView> dialog = dialogTexts(before);
		assertEquals(KNPlatformResource.getInstance().getString(RuntimeEnvironment.getApplication(),
				"k9_openapi_transaction_insuffient_money"), dialog.get(0).getText().toString());
		dialog.get(2).performClick();
		assertTrue(answer.cancelled);
	}

	@Test
	public void confirmedPurchaseSpendsTheCoins() {
		// 50 coins cover the 20-coin total, leaving 50 - 20 = 30 on the server.
		Accounts.User user = buyer(50);
		Answer answer = new Answer();
		Dialog before = ShadowDialog.getLatestDialog();
		Transaction.purchaseItem(sword(), answer);
		List<TextView> dialog = dialogTexts(before);
		assertTrue(dialog.get(0).getText().toString().contains("2 Iron Sword"));
		assertTrue(dialog.get(0).getText().toString().contains("20.0"));
		dialog.get(1).performClick();
		waitFor(() -> answer.transactionId != null);
		assertEquals(30, PaymentRoutes.balance(user.uid));
	}
}
