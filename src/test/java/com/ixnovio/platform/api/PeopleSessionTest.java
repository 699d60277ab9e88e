package com.ixnovio.platform.api;

import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class PeopleSessionTest {
	/** Answers of one People call. */
	public static class Answer implements People.GetPeopleListener {
		/**
		 * One of user or error is expected to be set; waiting on either lets a failure end the
		 * wait instead of running into the 10 s timeout.
		 */
		public User user;
		public Error error;

		public void onComplete(User user) {
			this.user = user;
		}

		public void onError(Error error) {
			this.error = error;
		}
	}

	@Test
	public void currentUserAndAnotherUserComeFromTheServer() {
		ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		// Bob is created and given a birthday on the server record before Alice logs in, so the
		// lookup reads data the client never wrote.
		Accounts.User other = ApiTestSupport.account("Bob");
		other.fields.put("birthday", "1990-02-03");
		ApiTestSupport.login(ApiTestSupport.account("Alice"));

		Answer me = new Answer();
		People.getCurrentUser(me);
		waitFor(() -> me.user != null || me.error != null);
		assertEquals("Alice", me.user.getNickname());

		Answer bob = new Answer();
		People.getUser(other.uid, bob);
		waitFor(() -> bob.user != null || bob.error != null);
		assertEquals("Bob", bob.user.getNickname());
		assertEquals(other.uid, bob.user.getUserId());
		assertEquals("1990-02-03", bob.user.getBirthday());
	}

	@Test
	public void sessionIsValidOnlyAfterLogin() {
		ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		assertFalse(Session.isValid());

		Accounts.User user = ApiTestSupport.account("Carol");
		ApiTestSupport.login(user);
		assertTrue(Session.isValid());
		// assertSame checks that the session id the client holds maps to the very account object
		// that logged in.
		assertSame(user, Accounts.bySession(Session.getSessionId()));
	}

	@Test
	public void anUnknownUserIsAnError() {
		ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		ApiTestSupport.login(ApiTestSupport.account("Dave"));
		Answer unknown = new Answer();
		// No account in the test was made with this id, so the wait ends on the error branch.
		People.getUser("999999", unknown);
		waitFor(() -> unknown.user != null || unknown.error != null);
		assertNotNull(unknown.error);
	}
}
