/*
 * Gives read and write access to one private SharedPreferences file. Its keys are the string
 * constants declared here plus the request paths of several dashboard request models, whose cached
 * entries live in the same file. Every method re-fetches the preferences from the given Context
 * into a static field before use, so callers need no setup call but must pass a non-null Context.
 * Writes use commit(), which blocks until the data is stored.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnovio.platform.dashboard.gamelist.BannerRequestModel;
import com.ixnovio.platform.dashboard.gamelist.GameListRequestModel;
import com.ixnovio.platform.dashboard.profile.ProfileRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductRequestModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryRequestModel;

public class PreferenceUtils {
	public static final String PREFS_PID = "pid";
	public static final String PREFS_EMAIL = "email";
	public static final String PREFS_PASSWORD = "password";
	public static final String PREFS_APP_ID = "app_id";
	public static final String PREFS_USER_ID = "user_id";
	public static final String PREFS_NICKNAME = "nickname";
	public static final String PREFS_MESSAGE = "message";
	public static final String PREFS_THUMB = "thumb";
	public static final String PREFS_TOKEN_EXPIRE_TIME = "token_expire_time";
	public static final String PREFS_LOGIN_TOKEN = "login_token";
	public static final String PREFS_REGION = "region";
	public static final String PREFS_CHARGE_ORPHAN_DATA = "charge_orphan_data";
	/**
	 * Name of the single preferences file that every method opens in private mode; renaming it
	 * would leave all previously saved values unreachable.
	 */
	public static final String PREFS_NAME =  "com.ixnovio.platform";
	/**
	 * Overwritten on every call, so no method depends on what it held before.
	 */
	private static SharedPreferences prefs;
	public static final String PREFS_PEOPLE_ZONEID= "gameServerId";
	public static final String PREFS_PEOPLE_ROLENAME = "gameRoleName";
	public static final String PREFS_PEOPLE_ZONENAME = "gameServerName";
	public static final String PREFS_PEOPLE_ROLEID = "gameRoleId";
	public static final String PREFS_PEOPLE_ROLELEVEL = "gameRoleLevel";
	public static final String PREFS_SERVER_MODE = "server_mode";
	public static final String BIND_TIME="bind_time";
	
	/**
	 * Resets session and cache entries to empty strings rather than removing them, so a later load
	 * returns "" instead of the caller's default. Email, password, region, server mode, the game
	 * role and server keys, orphan charge data and bind time are left untouched.
	 */
	public static void clearPreference(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_APP_ID, "");
		editor.putString(PREFS_USER_ID, "");
		editor.putString(PREFS_NICKNAME, "");
		editor.putString(PREFS_MESSAGE, "");
		editor.putString(PREFS_THUMB, "");
		editor.putString(PREFS_LOGIN_TOKEN, "");
		editor.putString(PREFS_TOKEN_EXPIRE_TIME, "");
		editor.putString(PREFS_PID, "");
		// Each model's getPath() string doubles as a preference key; a throwaway instance is built
		// only to obtain it.
		editor.putString(new BannerRequestModel().getPath(), "");
		editor.putString(new GameListRequestModel().getPath(), "");
		editor.putString(new CsChatRequestModel().getPath(), "");
		editor.putString(new MessageDetailRequestModel().getPath(), "");
		editor.putString(new MessageRequestModel().getPath(), "");
		editor.putString(new ProfileRequestModel().getPath(), "");
		editor.putString(new ProductRequestModel().getPath(), "");
		editor.putString(new RechargeHistoryRequestModel().getPath(), "");
		editor.commit();
		
	}

	public static long loadLong(Context context, String key, long defaultVal) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(key, defaultVal);
	}

	public static String loadString(Context context, String key,
			String defaultVal) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultVal);
	}

	/**
	 * Behaves exactly like loadString, reading the same file with the same key and default.
	 */
	public static String loadStringOutGame(Context context, String key,
			String defaultVal) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultVal);
	}

	public static void saveLong(Context context, String key, long value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Writes one key synchronously; passing a null value removes the key, so the next load falls
	 * back to its default.
	 */
	public static void saveString(Context context, String key, String value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
