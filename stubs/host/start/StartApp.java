/*
 * The app's start under Robolectric, Android's host here: it starts the platform server stand-in,
 * launches an activity as Android would, hands the game's first platform messages to the bridge as
 * the native game does, and prints what the screen shows, what reached native and what reached
 * the server. Run: mvn test -Dtest=StartApp#mainActivity (or #demoActivity).
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.demo.activity.Kick9DemoActivity;

import cn.kick9.k1000000029.c110100004100021.R;

import jp.cytatix.pocolondungeons.MainActivity;
import nativegame.NativeCalls;
import platformserver.LoginRoutes;
import platformserver.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void mainActivity() throws Exception {
		PlatformServer server = PlatformServer.start();
		Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginRoutes.startChannelVerify(game.getString(R.string.k9_1sdk_verfylogin));
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_init_method\","
				+ "\"kick9_cocos2dx_params\":{\"appid\":\"1000000029\",\"appkey\":\"local-app-key\",\"region\":\"cn\",\"servertype\":\"sandbox\"}}");
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_set_callback_method\"}");
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_login_method\"}");
		print(game, server);
	}

	@Test
	public void demoActivity() throws Exception {
		PlatformServer server = PlatformServer.start();
		LoginRoutes.startChannelVerify(RuntimeEnvironment.getApplication().getString(R.string.k9_1sdk_verfylogin));
		Activity demo = Robolectric.buildActivity(Kick9DemoActivity.class).setup().get();
		print(demo, server);
	}

	/** Follows the activities started from the first one, then prints what each shows. */
	private static void print(Activity first, PlatformServer server) throws Exception {
		Activity activity = first;
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("== " + activity.getClass().getName() + " shows:");
		System.out.println(describe(activity.getWindow().getDecorView(), ""));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("== started: " + next);
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity started = Robolectric.buildActivity(type, next).setup().get();
				for (int round = 0; round < 20; round++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(100);
				}
				System.out.println("== " + type.getName() + " shows:");
				System.out.println(describe(started.getWindow().getDecorView(), ""));
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("== its dialog shows:");
					System.out.println(describe(dialog.getWindow().getDecorView(), ""));
				}
			} catch (Exception e) {
				System.out.println("   (not opened here: " + e + ")");
			}
		}
		System.out.println("== reached native:");
		for (NativeCalls.Call call : NativeCalls.calls()) {
			System.out.println("   " + call);
		}
		System.out.println("== reached the platform server stand-in:");
		for (PlatformServer.Request request : server.received()) {
			System.out.println("   " + request.method + " /" + request.region + (request.sandbox ? "/sandbox" : "") + request.path);
		}
	}

	private static String describe(View view, String indent) {
		StringBuilder text = new StringBuilder(indent + view.getClass().getSimpleName());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			text.append(" (hidden)");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text.append('\n').append(describe(group.getChildAt(i), indent + "  "));
			}
		}
		return text.toString();
	}
}
