/*
 * Checks dashboard rules that need more than a click. The password page refuses a change made with
 * a wrong old password and accepts one with the right one. The customer-service chat loads older
 * lines from its SQLite store when the list is pulled down from its top. Each page is either built
 * directly from an intent or opened through a Dashboard call, and DashboardSupport.waitFor runs
 * the main looper until the expected state appears.
 */
package com.ixnovio.platform.dashboard;

import static com.ixnovio.platform.dashboard.DashboardSupport.click;
import static com.ixnovio.platform.dashboard.DashboardSupport.find;
import static com.ixnovio.platform.dashboard.DashboardSupport.root;
import static com.ixnovio.platform.dashboard.DashboardSupport.shows;
import static com.ixnovio.platform.dashboard.DashboardSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CSChatDBStorage;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatListView;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platformserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

	@Test
	public void passwordEditNeedsTheOldPassword() {
		Accounts.User user = DashboardSupport.login("Rin");
		// The page extra selects the password page by the PAGE enum's ordinal, so no Dashboard
		// call is needed.
		Intent intent = new Intent(DashboardSupport.game, KNPlatformDashboardActivity.class)
				.putExtra("page", KNPlatformDashboardActivity.PAGE.PASSWORD.ordinal());
		KNPlatformDashboardActivity page = Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup().get();
		// The first EditText takes the old password and the second the new one.
		List<View> fields = find(root(page), v -> v instanceof EditText);
		((EditText) fields.get(0)).setText("wrong123");
		((EditText) fields.get(1)).setText("newpass12");
		View save = find((View) fields.get(0).getParent().getParent(), v -> v instanceof TextView
				&& !(v instanceof EditText) && v.hasOnClickListeners()).get(0);
		save.performClick();
		// The refusal shows as a dialog holding the exact error text, and the server account must
		// keep its password.
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && !find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
					&& ((TextView) v).getText().toString().equals("The old password is wrong.")).isEmpty();
		});
		assertEquals("secret12", user.password);
		((EditText) fields.get(0)).setText("secret12");
		save.performClick();
		waitFor(() -> SigHelper.MD5("kick9:newpass12".getBytes()).equals(user.password));
	}

	@Test
	public void pullingTheChatDownShowsOlderStoredLines() {
		Accounts.User user = DashboardSupport.login("Rin");
		CSChatDBStorage storage = new CSChatDBStorage(DashboardSupport.game, user.uid);
		// 25 lines with ids 1 to 25 are stored before the page opens, more than the chat shows at
		// first.
		for (int id = 1; id <= 25; id++) {
			storage.save(id, false, "", "line " + id, false, "1700000000");
		}
		Dashboard.launchFeedbackPage();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		click(page, KNPlatformResource.getInstance().getString(page, "k9_dashboard_cs_support"));
		waitFor(() -> shows(page, "line 25"));
		ListView list = (ListView) find(root(page), v -> v instanceof ListView).get(0);
		int shown = list.getAdapter().getCount();
		// The list is scrolled to its top, and the decor is measured and laid out at its own size
		// so the touch coordinates fall on real views.
		list.setSelection(0);
		View decor = root(page);
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// a finger pulls the list down from its top
		View pull = find(root(page), v -> v instanceof CsChatListView).get(0);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The finger goes down at y 10, moves in steps of 10 from 20 to 800 (79 moves), then lifts
		// at 800.
		for (int y = 20; y <= 800; y += 10) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 50, 800, 0));
		// One pull is expected to add exactly 5 older lines to the adapter.
		waitFor(() -> list.getAdapter().getCount() == shown + 5);
		page.finish();
	}
}
