/*
 * Starts the demo activity with no session and follows its login and each of its buttons against
 * PlatformServer. Each button is found by the resource id the demo gives it, and the test checks
 * its effect: a toast, a scheduled callback dialog, a dashboard start, a channel pay page for an
 * unpaid order, and a dialog reporting too little money. A failed session request forces the demo
 * to open the login screen first.
 */
package com.ixnovio.platform.demo;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.kick9.k1000000029.c110100004100021.R;

import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.demo.activity.Kick9DemoActivity;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.poll.PullManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PaymentRoutes;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
	/**
	 * Clearing PullManager after the test stops its polling from running on into later tests.
	 */
	@After
	public void stop() {
		PullManager.getInstance().clear();
	}

	/**
	 * Takes the next queued started intent, so each call consumes one start.
	 */
	private String started(Kick9DemoActivity demo) {
		return shadowOf(demo).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Depth-first search that returns true at the first TextView whose whole text matches.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void demoLogsInAndItsButtonsRunTheirJobs() {
		PlatformServer.start();
		VariableManager.getInstance().clear();
		// With the session request set to fail and the variables cleared, the demo has no session
		// and must start the login activity.
		LoginController.getInstance().setSessionRequestFailed(true);
		Kick9DemoActivity demo = Robolectric.buildActivity(Kick9DemoActivity.class).setup().get();
		assertEquals(KNPlatformLoginActivity.class.getName(), started(demo));
		ApiTestSupport.login(ApiTestSupport.account("Judy"));

		demo.findViewById(R.string.ipay_network_error).performClick();
		waitFor(() -> "Judy".equals(ShadowToast.getTextOfLatestToast()));

		demo.findViewById(R.string.ipay_oneclick_bank_common_sub_title).performClick();
		// The button schedules an alarm; firing it and idling the main looper runs the callback
		// that shows the dialog.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) demo.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("It is a callback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		demo.findViewById(R.string.ipay_sub_game_chargefeee_tips).performClick();
		assertEquals(KNPlatformDashboardActivity.class.getName(), started(demo));
		demo.findViewById(R.string.ipay_sub_game_final_rate_msg_new).performClick();
		assertEquals(KNPlatformDashboardActivity.class.getName(), started(demo));

		// The demo's sample product, on sale at the stand-in: its order opens the channel pay page and stays unpaid.
		PaymentRoutes.addProduct("3", "cn.kick9.k1000000019.c1101000001.60dragonballs", "Dragon balls", 60, "0.99");
		demo.findViewById(R.string.ipay_sub_game_final_rate_msg_3_without).performClick();
		// Intents are drained until none is left, so page[0] holds the last one started and the
		// wait ends only when it is the channel activity.
		Intent[] page = new Intent[1];
		waitFor(() -> {
			for (Intent next; (next = shadowOf(demo).getNextStartedActivity()) != null;) {
				page[0] = next;
			}
			return page[0] != null && KNPlatformChannelActivity.class.getName().equals(page[0].getComponent().getClassName());
		});
		// The order id is the run of digits between "S.orderid=" and the next ";" in the url
		// extra, for example "...;S.orderid=42;..." gives "42".
		String orderId = page[0].getStringExtra("url").replaceAll(".*S.orderid=([0-9]+);.*", "$1");
		assertEquals(0, PaymentRoutes.order(orderId).status);

		demo.findViewById(R.string.ipay_sub_game_final_rate_msg_charge).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		// The charge button must end in a CommonDialog that carries the insufficient money text
		// from resources.
		String insufficient = KNPlatformResource.getInstance().getString(demo, "k9_openapi_transaction_insuffient_money");
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), insufficient));
	}
}
