package com.ixnovio.platform.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.poll.PullManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import platformserver.Accounts;
import platformserver.PlatformServer;

/** The game's side for the platform API tests: the server, an initialised platform, a login. */
public final class ApiTestSupport {
	private static int accounts;

	private ApiTestSupport() {
	}

	/** Starts the server and inits the platform on a new game activity, logged out. */
	public static Activity start(KNInitConfiguration.KNPlatformServerMode mode) {
		PlatformServer.start();
		PullManager.getInstance().clear();
		VariableManager.getInstance().clear();
		LoginController.getInstance().setSessionRequestFailed(true);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KNInitConfiguration cfg = new KNInitConfiguration();
		cfg.setAppId("1000000029");
		cfg.setAppKey("app-key");
		cfg.setRegion(KNInitConfiguration.KNPlatformRegion.CN);
		cfg.setServerMode(mode);
		KNPlatform.getInstance().init(game, cfg);
		KNPlatform.getInstance().onResume(game);
		return game;
	}

	/** The game's login callback, which also starts the polling. */
	public static void setGameCallback() {
		KNPlatform.getInstance().setKNPlatformCallback(new KNPlatformListener.PlatformCallback() {
			public void finishLogin(String userId, String nickname, String sessionId) {
			}

			public void finishLogout() {
			}

			public void finishGame() {
			}
		});
	}

	/** A new account with this nickname. */
	public static Accounts.User account(String nickname) {
		Accounts.User user = Accounts.create("api_user" + (++accounts), "secret12");
		user.fields.put("nickname", nickname);
		return user;
	}

	/** Logs the account in as the login screen does, and waits for the session. */
	public static void login(Accounts.User user) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginController.getInstance().loginByAccount(screen, new Handler(Looper.getMainLooper()), user.name, "secret12", false);
		waitFor(() -> user.uid.equals(VariableManager.getInstance().getUserId()));
	}

	/** Runs the main looper until done holds (server answers arrive on it), for at most 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
