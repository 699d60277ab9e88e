package com.ixnovio.platform.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.prelogin.PreLoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import platformserver.PlatformServer;

/** The game's side for the login tests: the server, an initialised platform, its callbacks. */
final class LoginTestSupport {
	/** What the game's callback was told. */
	static final class Game implements KNPlatformListener.PlatformCallback {
		volatile String userId;
		volatile String sessionId;
		volatile int logins;
		volatile int logouts;

		public void finishLogin(String userId, String nickname, String sessionId) {
			this.userId = userId;
			this.sessionId = sessionId;
			logins++;
		}

		public void finishLogout() {
			logouts++;
		}

		public void finishGame() {
		}
	}

	private LoginTestSupport() {
	}

	/** Starts the server and inits the platform (CN, sandbox) on a game activity; returns its callback. */
	static Game start() {
		PlatformServer.start();
		VariableManager.getInstance().clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KNInitConfiguration cfg = new KNInitConfiguration();
		cfg.setAppId("1000000029");
		cfg.setAppKey("app-key");
		cfg.setRegion(KNInitConfiguration.KNPlatformRegion.CN);
		cfg.setServerMode(KNInitConfiguration.KNPlatformServerMode.SANDBOX);
		KNPlatform.getInstance().init(game, cfg);
		KNPlatform.getInstance().onResume(game);
		Game callback = new Game();
		KNPlatformListener.getInstance().setPlatformCallback(KNPlatformListener.TYPE.LOGIN, callback);
		KNPlatformListener.getInstance().setPlatformCallback(KNPlatformListener.TYPE.LOGOUT, callback);
		return callback;
	}

	/** The login activity as its pre-login step leaves it (dialog up), for the views to live in. */
	static KNPlatformLoginActivity screen() {
		KNPlatformLoginActivity screen = Robolectric.buildActivity(KNPlatformLoginActivity.class).get();
		screen.preLoginDialog = new PreLoginDialog(screen, handler());
		return screen;
	}

	static Handler handler() {
		return new Handler(Looper.getMainLooper());
	}

	/** The views of a tree of this type, in drawing order. */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The first text view (a button too) of a tree whose text is the string resource name. */
	static TextView withText(View root, String name) {
		String text = string(root.getContext(), name);
		for (TextView view : all(root, TextView.class)) {
			if (!(view instanceof EditText) && text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no view says " + text);
	}

	/** The edit field of a tree whose hint is the string resource name. */
	static EditText field(View root, String name) {
		String hint = string(root.getContext(), name);
		for (EditText field : all(root, EditText.class)) {
			if (field.getHint() != null && hint.equals(field.getHint().toString())) {
				return field;
			}
		}
		throw new AssertionError("no field hints " + hint);
	}

	/** Every text of the latest dialog shown. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder text = new StringBuilder();
		for (TextView view : all(dialog.getWindow().getDecorView(), TextView.class)) {
			text.append(view.getText()).append('\n');
		}
		return text.toString();
	}

	static String string(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
