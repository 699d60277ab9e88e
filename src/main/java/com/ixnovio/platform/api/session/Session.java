package com.ixnovio.platform.api.session;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.VariableManager;

public class Session {

	/**
	 * get current session id, if current session is invaild, there is a
	 * possibility that the return result is inaccurate
	 * 
	 * @return session id
	 */
	public static String getSessionId() {
		return VariableManager.getInstance().getSessionId();
	}

	/**
	 * if current session is invaild, developer should notice to the player or
	 * relogin
	 * 
	 * @return true if current session is valid otherwise is false
	 */
	public static boolean isValid() {
		boolean result = false;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		// With no root activity the flag stays "0", so the token branch runs and returns false.
		String sdk_asynclogin = "0";
		if (activity != null) {
			// getIdentifier returns 0 for a missing resource, and getString(0) then throws
			// Resources.NotFoundException.
			sdk_asynclogin = activity.getString(activity.getResources()
					.getIdentifier("k9_is_asynclogin", "string", activity.getPackageName()));
		}
		// With async login "1", validity is the platform login state. Otherwise a live activity
		// with a non-empty stored "login_token" counts as valid.
		if ("1".equals(sdk_asynclogin)) {
			result = KNPlatform.getInstance().isLogin();
		} else {
			if (activity == null || activity.isFinishing()
					|| TextUtils.isEmpty(PreferenceUtils.loadString(activity, "login_token", ""))){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
}
