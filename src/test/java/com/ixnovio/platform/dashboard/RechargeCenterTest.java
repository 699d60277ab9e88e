/*
 * Drives the recharge center that Dashboard.launchRechargeCenter opens, with PlayStore answering
 * billing and PaymentRoutes holding balances and orders. Each test logs a fresh user in first,
 * then opens the center through open() so that the balance or order it seeded is already on the
 * server. Views are found by their text or by the type of list adapter on screen. The tests cover
 * the product list with its balance, a purchase that Play does not settle, and deleting a history
 * entry.
 */
package com.ixnovio.platform.dashboard;

import static com.ixnovio.platform.dashboard.DashboardSupport.click;
import static com.ixnovio.platform.dashboard.DashboardSupport.find;
import static com.ixnovio.platform.dashboard.DashboardSupport.root;
import static com.ixnovio.platform.dashboard.DashboardSupport.shows;
import static com.ixnovio.platform.dashboard.DashboardSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.recharge.ProductItemAdapter;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryAdapter;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platformserver.Accounts;
import platformserver.PaymentRoutes;
import playbilling.PlayStore;

/** The recharge center from Dashboard.launchRechargeCenter, against the server and Play stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCenterTest {
	/**
	 * The user logged in for this test; its uid keys the balance and orders seeded at the server.
	 */
	private Accounts.User user;
	/**
	 * The dashboard activity started by launchRechargeCenter; open() sets it, so it is null until
	 * a test calls open().
	 */
	private KNPlatformDashboardActivity center;

	/**
	 * Play is installed and its billing service bound before the login, so the center finds
	 * billing ready when it opens.
	 */
	@Before
	public void openRechargeCenter() {
		PlayStore.install();
		PlayStore.bindBillingService();
		user = DashboardSupport.login("Kai");
	}

	/**
	 * Each test seeds server data before calling this, because the center loads balance, products
	 * and history while it opens.
	 */
	private void open() {
		Dashboard.launchRechargeCenter();
		center = DashboardSupport.openStarted();
	}

	/** The adapter of the list on screen whose adapter is of this type, or null. */
	private <T extends ListAdapter> T shown(Class<T> type) {
		// Lists that show headers wrap their adapter, so it is unwrapped before the type check; a
		// list that has been detached, such as a previous tab, is skipped.
		for (View list : find(root(center), v -> v instanceof ListView)) {
			ListAdapter adapter = ((ListView) list).getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (type.isInstance(adapter) && list.isAttachedToWindow()) {
				return type.cast(adapter);
			}
		}
		return null;
	}

	@Test
	public void productsAreShownWithTheBalance() {
		PaymentRoutes.setBalance(user.uid, 320);
		open();
		// The balance of 320 set above must appear on screen once the product adapter is attached.
		waitFor(() -> shown(ProductItemAdapter.class) != null && shows(center, "320"));
		waitFor(() -> shows(center, "100 Coins") && shows(center, "550 Coins") && shows(center, "$ 4.99"));
	}

	@Test
	public void anUnpaidOrderIsReportedAsNotPaid() throws Exception {
		open();
		// Clicking a product starts a Play purchase intent; the wait holds until that request has
		// been made, so answerPurchase has a request to answer.
		click(center, "100 Coins");
		waitFor(() -> shadowOf(center).getLastIntentSenderRequest() != null);
		PlayStore.answerPurchase(center);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(1, find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& "Problem purchashing item.".equals(((android.widget.TextView) v).getText().toString())).size());
		// The order the product click created is read from the first product item and must still
		// be at status 0 at the server.
		String orderId = shown(ProductItemAdapter.class).getItem(0).getOrderId();
		assertEquals(0, PaymentRoutes.order(orderId).status);
	}

	@Test
	public void aHistoryItemIsDeletedAtTheServer() {
		// The order exists at the server before the center opens, so the history tab lists it.
		String orderId = PaymentRoutes.addOrder(user.uid, "2");
		open();
		click(center, KNPlatformResource.getInstance().getString(center, "k9_recharge_history"));
		waitFor(() -> shown(RechargeHistoryAdapter.class) != null && shows(center, orderId));

		// A long click on the first history row opens an options dialog; item 0 of that dialog is
		// the delete action this test relies on.
		shown(RechargeHistoryAdapter.class).getView(0, null, null).performLongClick();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		options.getListView().performItemClick(null, 0, 0);
		// The wait needs both the server-side removal and the empty adapter, because the list
		// refreshes only after the server answers.
		waitFor(() -> PaymentRoutes.order(orderId) == null && shown(RechargeHistoryAdapter.class).getCount() == 0);
		assertNull(PaymentRoutes.order(orderId));
	}
}
