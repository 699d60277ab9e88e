package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.api.ApiTestSupport;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

import platformserver.Accounts;

/** The game's side for the dashboard tests: a started platform, a logged-in user, page helpers. */
public final class DashboardSupport {
	static Activity game;

	private DashboardSupport() {
	}

	/** Starts the platform on a game activity and logs a new account with this nickname in. */
	static Accounts.User login(String nickname) {
		game = ApiTestSupport.start(KNInitConfiguration.KNPlatformServerMode.PRODUCTION);
		Accounts.User user = ApiTestSupport.account(nickname);
		ApiTestSupport.login(user);
		return user;
	}

	/** Opens the dashboard page that the game was last asked to start. */
	static KNPlatformDashboardActivity openStarted() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(KNPlatformDashboardActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup().get();
	}

	/** Runs the main looper (answers, layout) until done holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The views under root that match, depth first. */
	static List<View> find(View root, Predicate<View> match) {
		List<View> found = new ArrayList<View>();
		if (match.test(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), match));
			}
		}
		return found;
	}

	static boolean shows(Activity activity, String text) {
		return !find(root(activity), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).isEmpty();
	}

	/** Waits for the text, then clicks the nearest clickable view holding it. */
	static void click(Activity activity, String text) {
		waitFor(() -> shows(activity, text));
		View view = find(root(activity), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)).get(0);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
