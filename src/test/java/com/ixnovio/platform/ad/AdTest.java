package com.ixnovio.platform.ad;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.api.ad.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import platformserver.ApiRoutes;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		ApiRoutes.clearAds();
	}

	@Test
	public void polledAdShowsInDialogAndPopupAndOpensItsApp() throws Exception {
		AdManager.getInstance().getAd(new JSONObject());
		ApiRoutes.addAd("com.example.promoted");
		Activity game = ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		ApiTestSupport.setGameCallback();
		ApiTestSupport.login(ApiTestSupport.account("Eve"));

		// popupAd is retried each round, since the ad may not be there until server answers have
		// run on the main looper; idling after each call lets the dialog appear.
		waitFor(() -> {
			AdView.popupAd(AdView.CENTER);
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowDialog.getLatestDialog() instanceof AdDialog;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The clickable ad view sits two levels below the dialog's content frame; clicking it
		// starts the app-opening activity checked next.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().contains("com.example.promoted"));

		// TOP shows the ad in a PopupWindow instead of a dialog, so both are open when clear is
		// called.
		AdView.popupAd(AdView.TOP);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AdManager.getInstance().clear();
		assertTrue(!dialog.isShowing() && !popup.isShowing());
	}

	@Test
	public void adsAreShownInTurnAndTheTurnStartsAgain() throws Exception {
		Activity game = ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		String images = PlatformServer.start().url() + "/cn/pf/xpromo/img/";
		JSONArray list = new JSONArray();
		for (String name : new String[] { "turnA", "turnB" }) {
			list.put(new JSONObject().put("app_id", "com.example." + name).put("pic1", images + name + "_1.png")
					.put("pic2", images + name + "_2.png").put("pic3", images + name + "_3.png"));
		}
		AdManager.getInstance().getAd(new JSONObject().put("xpromo", list));

		// Three rounds with two ads: round 0 opens turnA, round 1 turnB, and round 2 wraps back to
		// turnA, which the last assert checks as opened[0] equal to opened[2].
		String[] opened = new String[3];
		for (int i = 0; i < 3; i++) {
			AdView.popupAd(AdView.CENTER);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
			((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
			opened[i] = shadowOf(game).getNextStartedActivity().getDataString();
			// Each dialog is dismissed so only one ad dialog is open when the next round calls
			// popupAd.
			dialog.dismiss();
		}
		assertTrue(opened[0].contains("turnA"));
		assertTrue(opened[1].contains("turnB"));
		assertEquals(opened[0], opened[2]);
	}
}
