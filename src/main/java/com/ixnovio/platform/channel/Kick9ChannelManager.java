/*
 * Singleton that connects the game to the SFOnlineHelper channel SDK. Each lifecycle method
 * forwards its event and stores the activity in rootActivity. login uses rootActivity and not its
 * own argument, so a lifecycle call such as applicationInit, plus setListener, must come before
 * login. On SDK login success, LoginCheck verifies the user on a background thread against a
 * server URL. It then reports to the KNPlatformChannelListener. loginFlag tracks whether a
 * verified login is active, so a logout reaches the listener only once.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixnovio.channel.helper.KCLog;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Kick9ChannelManager {
	public static final String TAG = "Kick9ChannelManager";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Kick9ChannelManager manager;
	private String uid;
	/**
	 * Static; true only between a verified login and the next logout or failure.
	 */
	private static boolean loginFlag = false;
	/**
	 * The last activity passed to any lifecycle method. login and LoginCheck read it.
	 */
	private Activity rootActivity;

	//平台通用对象
	private KNPlatformChannelListener listener;
	
	
	public SFOnlineLoginListener loginListener = new SFOnlineLoginListener() {
		// A single map shared by every onLoginFailed call of this listener, so its entries persist
		// and are overwritten on each call.
		HashMap<String, Object> params = new HashMap<String, Object>();

		@Override
		public void onLoginFailed(String error, Object customParams) {
			KCLog.w(TAG, "登陆失败");
			loginFlag=false;
			params.put("error", "-2");
			params.put("msg", "login fail");
			listener.onLoginFailed(params);
		}

		// 登录成功
		@Override
		public void onLoginSuccess(SFOnlineUser user, Object customParams) {
			KCLog.w(TAG, "登陆成功");
			LoginCheck(user);
		}

		// Forwards only while a verified login is active, then clears the flag, so a repeated SDK
		// logout is not forwarded twice.
		@Override
		public void onLogout(Object customParams) {
			KCLog.w(TAG, "登出成功");
			if (loginFlag==true) {
				listener.onLogout(null);
				loginFlag=false;
			}
		}
	};

	/**
	 * Results arrive as maps. Success carries "puid", and failures carry "error" "-2" with a
	 * "msg".
	 */
	public interface KNPlatformChannelListener {
		public void onLoginSuccess(HashMap<String, Object> params);
		public void onLoginFailed(HashMap<String, Object> params);
		public void onLogout(HashMap<String, Object> params);
	}

	/**
	 * onComfirmDialogNeeded fires when the SDK offers no exit UI and the game must ask itself.
	 * onExit fires when the SDK reports the user left.
	 */
	public interface KNPlatformChannelExitCallback {
		public void onComfirmDialogNeeded(HashMap<String, Object> params);

		public void onExit(HashMap<String, Object> params);
	}

	public interface KNPlatformChannelChargeCallback {
		public void onSuccess(HashMap<String, Object> params);

		public void onFailed(HashMap<String, Object> params);
	}
	
	/**
	 * The network call runs on a new thread. Looper.prepare lets that thread create the Handler
	 * below, and Looper.loop keeps it alive until something quits the looper.
	 */
	private void LoginCheck(final SFOnlineUser user) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				KCLog.w(TAG, "LoginCheck start");
				Looper.prepare();
				// If encoding throws, url stays "". executeHttpGet then fails on it and returns
				// null, which falls through to the "login check fail" branch.
				String url = "";
				try {
					url = Util.getLoginVerfyURL(rootActivity, "k9_1sdk_verfylogin") + createLoginURL(user);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					KCLog.w(TAG, "createLoginURL error:" + e);
				}
				// The session token is masked in the log by replacing everything after "sess=" up
				// to the next "&".
				KCLog.d(TAG, "url :" + url.replaceAll("sess=[^&]*", "sess=***"));
				String result = Util.executeHttpGet(url);
				KCLog.d(TAG, "login check result :" + result);

				// Accepts "0" or "SUCCESS" in any case. Any other reply, including null from a
				// failed request, reports a login failure and clears loginFlag.
				if ("0".equals(result) || "SUCCESS".equalsIgnoreCase(result)) {
					// The verified id comes from the SDK user object. An empty id is treated as a
					// failure below.
					uid = user.getChannelUserId();
					KCLog.d(TAG, "uid＝" + uid);
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (listener != null) {
						if (uid.length() != 0) {
							//成功
							params.put("puid", uid);
							listener.onLoginSuccess(params);
							KCLog.w(TAG, "onLoginSuccess");
							loginFlag=true;
							// A failure's dialog is shown on this thread and needs its looper;
							// after a success nothing does, so the looper quits.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							});
						} else {
							loginFlag=false;
							// 登录失败
							params.put("error", "-2");
							params.put("msg", "uid null");
							listener.onLoginFailed(params);
							KCLog.e(TAG, "uid null");
						}
					} else {
						// Without a listener the failure map is built but delivered to no one.
						loginFlag=false;
						// 登录失败
						params.put("error", "-2");
						params.put("msg", "listener null");
						KCLog.e(TAG, "listener null");
					}
				} else {
					loginFlag=false;
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("error", "-2");
					params.put("msg", "login check fail");
					if (listener != null) {
						listener.onLoginFailed(params);
					}
					KCLog.e(TAG, "login check fail");
				}

				// Blocks here. On success the posted quit ends the loop and "LoginCheck end" is
				// logged. On the other paths nothing in this method quits it.
				Looper.loop();
				KCLog.w(TAG, "LoginCheck end");
			}
		}).start();
	}

	private String createLoginURL(SFOnlineUser user)
			throws UnsupportedEncodingException {
		// Only uin and sess are URL-encoded. Example: product "p1", channel "c2", user "a b",
		// token "t" gives "?app=p1&sdk=c2&uin=a+b&sess=t".
		String url = "?" + "app=" + user.getProductCode() + "&sdk="
				+ user.getChannelId() + "&uin="
				+ URLEncoder.encode(user.getChannelUserId(), "utf-8") + "&sess="
				+ URLEncoder.encode(user.getToken(), "utf-8");
		return url;
	}

	/**
	 * Same effect as onDestroy. The context must be an Activity, or the cast throws.
	 */
	public void applicationDestroy(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onDestroy(rootActivity);
		KCLog.w(TAG, "applicationDestroy");
	}
	
	public void applicationInit(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onCreate(rootActivity);
		KCLog.w(TAG, "初始化成功");
		}

	public void customize(Context context, Object extra) {
		
	}

	/**
	 * exitCallback must be non-null. onSDKExit(false) only logs, so the game keeps running.
	 */
	public void exit(Activity activity, Object extra,
			final KNPlatformChannelExitCallback exitCallback) {
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
			@Override
			public void onNoExiterProvide() {
				exitCallback.onComfirmDialogNeeded(null);
				KCLog.w(TAG, "exit-->onComfirmDialogNeeded");
			}

			@Override
			public void onSDKExit(boolean exited) {
				if (exited) {
					exitCallback.onExit(null);
				}
				KCLog.w(TAG, "exit-->Exit");
			}
		});
	}

	public static Kick9ChannelManager getInstance() {
		if (manager == null) {
			manager = new Kick9ChannelManager();
		}
		return manager;
	}

	/**
	 * Both arguments are ignored; the listener and login use rootActivity.
	 */
	public void login(Activity activity, Object extra) {
		SFOnlineHelper.setLoginListener(rootActivity, loginListener);
		KCLog.w(TAG, "1sdk login");
		SFOnlineHelper.login(rootActivity, "Login");
	}

	/**
	 * loginFlag is cleared before the SDK logout, so the SDK's own onLogout callback does not
	 * notify the listener a second time. A non-Handler handler throws ClassCastException. A null
	 * handler sends the listener a null map.
	 */
	public void logout(Activity activity, Object handler) {
		loginFlag = false;
		SFOnlineHelper.logout(activity, "LoginOut");
		Handler mHandler = (Handler) handler;
		HashMap<String, Object> params = null;
		if (mHandler != null) {
			//成功
			params = new HashMap<String, Object>();
			params.put("activity", activity);
			params.put("handler", mHandler);
		}
		listener.onLogout(params);
		KCLog.w(TAG, "logout");
	}

	public void onActivityResult(Context context,int requestCode, int resultCode, Intent intent) {
		KCLog.w(TAG, "onActivityResult");
	}

	public void onDestroy(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onDestroy(rootActivity);
		KCLog.w(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		KCLog.w(TAG, "onNewIntent");
	}

	public void onPause(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onPause(rootActivity);
		KCLog.w(TAG, "onPause");
	}

	public void onRestart(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onRestart(rootActivity);
		KCLog.w(TAG, "onRestart");
	}

	public void onResume(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onResume(rootActivity);
		KCLog.w(TAG, "onResume");
	}

	public void onStop(Context context) {
		rootActivity=(Activity)context;
		SFOnlineHelper.onStop(rootActivity);
		KCLog.w(TAG, "onStop");
	}

	/**
	 * strValue must be valid JSON. Otherwise only a warning is logged and nothing is sent. The
	 * four known types match case-insensitively and are forwarded under their canonical spelling,
	 * with the JSON re-serialized. Other types are ignored.
	 */
	public void setData(Context context, String strType, String strValue) {
		KCLog.d(TAG, "setData-->key=" + strType);
		KCLog.d(TAG, "setData-->values=" + strValue);
		JSONObject object;
		try {
			object = new JSONObject(strValue);
			if (strType.equalsIgnoreCase("createrole")) {
				SFOnlineHelper.setData(context, "createrole", object.toString());
				KCLog.d(TAG, "createrole-->roleInfo=" + object);
			}

			if (strType.equalsIgnoreCase("levelup")) {
				SFOnlineHelper.setData(context, "levelup", object.toString());
				KCLog.d(TAG, "levelup-->roleInfo=" + object);
			}

			if (strType.equalsIgnoreCase("enterServer")) {
				SFOnlineHelper.setData(context, "enterServer", object.toString());
				KCLog.d(TAG, "enterServer-->roleInfo=" + object);
			}

			if (strType.equalsIgnoreCase("entergame")) {
				SFOnlineHelper.setData(context, "entergame", object.toString());
				KCLog.d(TAG, "entergame-->roleInfo=" + object);
			}
		} catch (JSONException e) {
			KCLog.w(TAG, "JSONException="+e);
		}
	}

	public void setListener(KNPlatformChannelListener listener) {
		this.listener = listener;
	}

	/**
	 * Forwards the role fields unchanged to the SDK, then logs each one.
	 */
	public void setRoleData(Context context,String roleId,String roleName,String roleLevel,String zoneId,String zoneName){
		KCLog.w(TAG, "setRoleData");
		SFOnlineHelper.setRoleData(context, roleId, roleName, roleLevel, zoneId, zoneName);
		KCLog.d(TAG, "setRoleData-->roleId=" + roleId);
		KCLog.d(TAG, "setRoleData-->roleName=" + roleName);
		KCLog.d(TAG, "setRoleData-->roleLevel=" + roleLevel);
		KCLog.d(TAG, "setRoleData-->zoneId=" + zoneId);
		KCLog.d(TAG, "setRoleData-->zoneName=" + zoneName);
	}
}
