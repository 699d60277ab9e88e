/*
 * Stand-in for the channel SDK (SFOnline, not served): its sign-in and pay calls. Login signs in
 * this device's channel user (made on the first login and kept until logout) with a new session
 * token and reports it to the login listener on the main thread; checkSession lets the channel's
 * verify stand-in check that token. Pay always answers unpaid.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SFOnlineHelper {
	public static final String CHANNEL_ID = "sfstandin";

	private static SFOnlineLoginListener loginListener;
	private static String channelUserId;
	private static final Map<String, String> sessions = new HashMap<String, String>();

	private SFOnlineHelper() {
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(final Activity activity, final Object customParams) {
		final SFOnlineUser user;
		synchronized (sessions) {
			if (channelUserId == null) {
				channelUserId = "sf" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(channelUserId, token);
			user = new SFOnlineUser(activity.getPackageName(), CHANNEL_ID, channelUserId, token);
		}
		final SFOnlineLoginListener listener = loginListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginSuccess(user, customParams);
				}
			}
		});
	}

	public static void logout(Activity activity, final Object customParams) {
		synchronized (sessions) {
			if (channelUserId != null) {
				sessions.remove(channelUserId);
				channelUserId = null;
			}
		}
		final SFOnlineLoginListener listener = loginListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLogout(customParams);
				}
			}
		});
	}

	/** True when sess is the live session of the channel user uin. */
	public static boolean checkSession(String uin, String sess) {
		synchronized (sessions) {
			return sess != null && sess.equals(sessions.get(uin));
		}
	}

	/** The stand-in has no exit dialog of its own, so the game shows its confirmation. */
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	/** Answers unpaid: an order number, then a failure. */
	public static void pay(Context context, int price, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		listener.onOderNo(UUID.randomUUID().toString().replace("-", ""));
		listener.onFailed("unpaid");
	}

	// Role data and the lifecycle matter only to the real channel's own service: nothing to do here.

	public static void setData(Context context, String key, String value) {
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
