/*
 * In a channel build, signs in through the channel SDK and verifies the channel session at the
 * server's channel verify route. The first test follows KNPlatform.login() through the login
 * activity to a server session, checks that People names the same user, and then logs out. The
 * second test shows that a channel session ended before verification reaches the channel listener
 * as a login failure with error "-2".
 */
package com.ixnovio.platform.login;

import static com.ixnovio.platform.login.LoginTestSupport.handler;
import static com.ixnovio.platform.login.LoginTestSupport.string;
import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.PeopleSessionTest;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.Accounts;
import platformserver.LoginRoutes;

/** This is a channel build, so KNPlatform.login() signs in through the channel SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

	@Test
	public void loginSignsInTheChannelUserAndLogoutEndsTheSession() throws Exception {
		LoginTestSupport.Game game = LoginTestSupport.start();
		Activity root = KNPlatform.getInstance().getRootActivity();
		// The verify route is set up from a resource string, so the channel login has a host to
		// verify against.
		LoginRoutes.startChannelVerify(string(root, "k9_1sdk_verfylogin"));
		KNPlatform.getInstance().login();
		// login() starts the login activity on the root activity; building it from that intent
		// runs the channel sign-in.
		Intent started = shadowOf(root).getNextStartedActivity();
		KNPlatformLoginActivity screen = Robolectric.buildActivity(KNPlatformLoginActivity.class, started).setup().get();
		waitFor(() -> game.logins == 1);
		Accounts.User user = Accounts.bySession(game.sessionId);
		assertEquals(user.uid, game.userId);
		// The server account is tied to the channel by its "party" field, which begins with the
		// channel pid and a colon.
		assertTrue(user.fields.get("party").startsWith(new Channel().getPid() + ":"));
		assertTrue(screen.isFinishing());
		// the people answer names the channel user as the login did
		PeopleSessionTest.Answer me = new PeopleSessionTest.Answer();
		People.getCurrentUser(me);
		waitFor(() -> me.user != null || me.error != null);
		assertEquals(VariableManager.getInstance().getNickname(), me.user.getNickname());

		// Logout ends the game's session and removes it at the server, so the session id no longer
		// finds a user.
		LoginController.getInstance().logout(root, handler());
		waitFor(() -> game.logouts == 1);
		assertFalse(KNPlatform.getInstance().isLogin());
		assertNull(Accounts.bySession(game.sessionId));
	}

	@Test
	public void aSessionTheChannelHasEndedIsReportedAsALoginFailure() throws Exception {
		LoginTestSupport.start();
		Activity root = KNPlatform.getInstance().getRootActivity();
		LoginRoutes.startChannelVerify(string(root, "k9_1sdk_verfylogin"));
		List<HashMap<String, Object>> failures = new ArrayList<HashMap<String, Object>>();
		// Only failures are collected; the other callbacks are left empty.
		Kick9ChannelManager.getInstance().setListener(new Kick9ChannelManager.KNPlatformChannelListener() {
			@Override
			public void onLoginSuccess(HashMap<String, Object> params) {
			}

			@Override
			public void onLoginFailed(HashMap<String, Object> params) {
				failures.add(params);
			}

			@Override
			public void onLogout(HashMap<String, Object> params) {
			}
		});
		// A null second argument is passed to login; the failure is reported through the listener
		// set above.
		Kick9ChannelManager.getInstance().login(root, null);
		// the channel ends the session before its verify host is asked
		SFOnlineHelper.logout(root, null);
		waitFor(() -> !failures.isEmpty());
		assertEquals("-2", failures.get(0).get("error"));
	}
}
