/*
 * Checks that the pre-login dialog shows the server's announcement first and its forced update
 * second, driven by a real login against the test server. Server answers are set before login; the
 * login activity is then built from the intent login started. Both answers are static on the
 * server side, so tearDown clears them for later tests.
 */
package com.ixnovio.platform.login;

import static com.ixnovio.platform.login.LoginTestSupport.all;
import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static com.ixnovio.platform.login.LoginTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.prelogin.UpdateModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.LoginRoutes;

/** The pre-login answer's announcement, then its update, shown in the pre-login dialog. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {

	@After
	public void tearDown() throws Exception {
		LoginRoutes.setAnnounce(null, null, null, false);
		LoginRoutes.setUpdate(null, false);
	}

	/**
	 * Both the announcement and the update show their text as the first item of the dialog's first
	 * list view, so one reader serves both steps.
	 */
	private static String shown(View dialog) {
		ListView list = all(dialog, ListView.class).get(0);
		return ((UpdateModel) list.getAdapter().getItem(0)).getText();
	}

	@Test
	public void announcementThenForcedUpdateAreShownFromTheServersAnswer() throws Exception {
		LoginTestSupport.start();
		LoginRoutes.setAnnounce("News", "Maintenance at noon", null, true);
		LoginRoutes.setUpdate("Version 2 adds a dungeon", true);
		KNPlatform.getInstance().login();
		KNPlatformLoginActivity screen = Robolectric.buildActivity(KNPlatformLoginActivity.class,
				shadowOf(KNPlatform.getInstance().getRootActivity()).getNextStartedActivity()).setup().get();
		View dialog = screen.preLoginDialog.getWindow().getDecorView();
		// The server's answer arrives asynchronously and the list appears only once it is in, so
		// asserting at once would fail.
		waitFor(() -> !all(dialog, ListView.class).isEmpty());
		assertEquals("Maintenance at noon", shown(dialog));

		withText(dialog, "k9_notice_next_button").performClick();
		waitFor(() -> "Version 2 adds a dungeon".equals(shown(dialog)));
		// a forced update offers only the store page
		withText(dialog, "k9_notice_update_button").performClick();
		// The id in the store link is the app id that LoginTestSupport.start configures, so
		// changing one means changing the other.
		assertEquals("market://details?id=1000000029", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
