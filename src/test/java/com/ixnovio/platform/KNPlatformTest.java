/*
 * Runs the platform's native bridge under Robolectric against a local PlatformServer. Each test
 * starts that server, clears the recorded native calls, and sends JSON messages as if from native
 * code. It then reads the replies recorded in NativeCalls. Lifecycle, init, login, exit and
 * command dispatch are checked through the state they leave in KNPlatform, Constants, the
 * preferences and the server's list of received requests.
 */
package com.ixnovio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.cocos2dx.Kick9NativeActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;

import jp.cytatix.pocolondungeons.MainActivity;
import nativegame.NativeCalls;
import platformserver.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KNPlatformTest {

	private PlatformServer server;

	@Before
	public void setUp() {
		// A fresh server for each test; the init test expects its url as the start of
		// Constants.PF_DOMAIN.
		server = PlatformServer.start();
		// Clearing the recorded calls keeps lastToNative and the call counts from seeing replies
		// from an earlier test.
		NativeCalls.clear();
	}

	/**
	 * Builds one bridge message. The method name is always included, and params only when given,
	 * inserted as a raw JSON value; with null params the params key is left out entirely.
	 */
	private static void fromNative(String method, String params) {
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"" + method + "\""
				+ (params == null ? "" : ",\"kick9_cocos2dx_params\":" + params) + "}");
	}

	/**
	 * Scans the recorded handleMessageFromJava calls from newest to oldest. Returns the latest
	 * message for that method, or null when none was sent.
	 */
	private static JSONObject lastToNative(String method) throws Exception {
		for (int i = NativeCalls.calls("handleMessageFromJava").size() - 1; i >= 0; i--) {
			JSONObject message = new JSONObject((String) NativeCalls.calls("handleMessageFromJava").get(i).args.get(0));
			if (message.getString("kick9_cocos2dx_method").equals(method)) {
				return message;
			}
		}
		return null;
	}

	private MainActivity launchGame() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Region cn in sandbox mode; the init test expects these to become CN, SANDBOX and a domain
	 * ending in /cn/sandbox/pf.
	 */
	private static final String INIT = "{\"appid\":\"1000000029\",\"appkey\":\"key\",\"region\":\"cn\",\"servertype\":\"sandbox\"}";

	@Test
	public void launchSetsUpThePlatformAndPassesTheLifecycleOn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity game = controller.get();
		assertSame(game, KNPlatform.getInstance().getRootActivity());
		controller.pause();
		assertTrue(KNPlatform.getInstance().isInBackground());
		controller.resume();
		assertFalse(KNPlatform.getInstance().isInBackground());
		// the bridge was handed the game's activity: init from native reaches KNPlatform with it
		fromNative("kick9_cocos2dx_init_method", INIT);
		assertSame(game, KNPlatform.getInstance().getRootActivity());
		assertTrue(KNPlatform.getInstance().isInit());
	}

	@Test
	public void nativeActivityHostPassesItsLifecycleOn() {
		ActivityController<Kick9NativeActivity> controller = Robolectric.buildActivity(Kick9NativeActivity.class).setup();
		assertSame(controller.get(), KNPlatform.getInstance().getRootActivity());
		controller.pause();
		assertTrue(KNPlatform.getInstance().isInBackground());
		controller.resume();
		assertFalse(KNPlatform.getInstance().isInBackground());
		controller.pause().stop().destroy();
	}

	@Test
	public void initFromNativePicksTheServerAndLoginRunsThePreLoginRequest() throws Exception {
		MainActivity game = launchGame();
		fromNative("kick9_cocos2dx_init_method", INIT);
		KNInitConfiguration cfg = KNPlatform.getInstance().getConfiguration();
		assertEquals(KNInitConfiguration.KNPlatformRegion.CN, cfg.getRegion());
		assertEquals(KNInitConfiguration.KNPlatformServerMode.SANDBOX, cfg.getServerMode());
		assertEquals("key", VariableManager.getInstance().getAppKey());
		assertEquals(server.url() + "/cn/sandbox/pf", Constants.PF_DOMAIN);
		assertEquals("sandbox", PreferenceUtils.loadString(game, PreferenceUtils.PREFS_SERVER_MODE, ""));

		// Counting the requests first lets the loop below wait for the one request that the login
		// page sends.
		int before = server.received().size();
		fromNative("kick9_cocos2dx_login_method", null);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(KNPlatformLoginActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(KNPlatformLoginActivity.class, started).setup();
		// Polls up to 50 times, idling the main looper and sleeping 50 ms each time, so roughly
		// 2.5 seconds, because the request reaches the server from another thread.
		for (int i = 0; i < 50 && server.received().size() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		PlatformServer.Request request = server.received().get(before);
		assertEquals("cn", request.region);
		assertTrue(request.sandbox);
	}

	/**
	 * Region mars matches no known region, and init is expected to throw for it.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void initWithAnUnknownRegionIsRefused() {
		launchGame();
		fromNative("kick9_cocos2dx_init_method", "{\"appid\":\"1\",\"appkey\":\"k\",\"region\":\"mars\",\"servertype\":\"sandbox\"}");
	}

	@Test
	public void exitFromNativeAnswersThroughTheBridge() throws Exception {
		launchGame();
		fromNative("kick9_cocos2dx_init_method", INIT);
		fromNative("kick9_cocos2dx_exit_method", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Either reply passes: exit may answer at once, or ask native code to show a confirm
		// dialog first.
		assertTrue(lastToNative("kick9_cocos2dx_on_exit_method") != null
				|| lastToNative("kick9_cocos2dx_on_comfirm_dialog_needed_method") != null);
	}

	@Test
	public void bridgeDispatchesEachCommandAndAnswersNative() throws Exception {
		MainActivity game = launchGame();
		fromNative("kick9_cocos2dx_init_method", INIT);
		// The session id is set directly, so the get-session reply can be checked for the same
		// value.
		VariableManager.getInstance().setSessionId("s-1");
		fromNative("kick9_cocos2dx_get_session_method", null);
		assertEquals("s-1", lastToNative("kick9_cocos2dx_get_session_complete_method")
				.getJSONObject("kick9_cocos2dx_params").getString("sessionid"));

		fromNative("kick9_cocos2dx_set_role_data_method", "{\"roleId\":\"7\",\"roleName\":\"hero\",\"roleLevel\":12,\"zoneId\":\"2\",\"zoneName\":\"east\"}");
		// roleLevel arrives as a JSON number and is expected back from the preferences as the
		// string 12.
		assertEquals("12", PreferenceUtils.loadString(game, PreferenceUtils.PREFS_PEOPLE_ROLELEVEL, ""));

		// Installs the bridge's callbacks, so the LOGIN and LOGOUT callbacks below forward their
		// results to native code.
		fromNative("kick9_cocos2dx_set_callback_method", null);
		KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN).finishLogin("10001", "nick", "s-1");
		JSONObject login = lastToNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		assertEquals("10001", login.getString("userid"));
		KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT).finishLogout();
		assertNotNull(lastToNative("kick9_cocos2dx_finish_logout_method"));

		// An unknown method and a non-JSON text must both be dropped without any native call,
		// leaving the count unchanged.
		int calls = NativeCalls.calls().size();
		fromNative("kick9_cocos2dx_no_such_method", null);
		KNPlatformCocos2dxHelper.handleMessageFromNative("not json");
		assertEquals(calls, NativeCalls.calls().size());
		// A null session is reported as invalid.
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method(null));
	}
}
