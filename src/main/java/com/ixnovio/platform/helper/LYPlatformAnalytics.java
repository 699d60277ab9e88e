/*
 * Forwards analytics calls to the analytics SDK class only when the app runs against the
 * production server: initialisation, custom events, pay requests, logins and registrations. Each
 * method decides the mode the same way. If the platform singleton already holds a configuration,
 * its enum server mode is checked. Otherwise the mode string saved in shared preferences is read,
 * defaulting to lowercase "production" when nothing was stored. In any other mode the call is
 * silently dropped.
 */
package com.ixnovio.platform.helper;

import android.content.Context;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.tendcloud.tenddata.Kick9PlatformAnalytics;

import java.util.Map;

public class LYPlatformAnalytics {
	public static void init(Context mActivity, String appId,
			String appSecretKey, String pid, String uid, String currency) {
		// The configuration is checked first, so a live configuration wins over the stored
		// preference; the Context is only used in the fallback branch.
		if (KNPlatform.getInstance().getConfiguration() != null) {
			if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
				Kick9PlatformAnalytics.init(mActivity, appId, appSecretKey, pid,
						uid, currency);
			}
		} else {
			// With no configuration yet, the default is the lowercase enum name, so an empty
			// preference store counts as production and the SDK is initialised, while a stored
			// "sandbox" skips it.
			String serverMode = PreferenceUtils.loadStringOutGame(mActivity,
					PreferenceUtils.PREFS_SERVER_MODE,
					KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name().toLowerCase());
			// The comparison is case-sensitive against the lowercased name, so a stored
			// "PRODUCTION" in capitals would not match and the call would be dropped.
			if (serverMode.equals(KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name()
					.toLowerCase())) {
				Kick9PlatformAnalytics.init(mActivity, appId, appSecretKey, pid,
						uid, currency);
			}
		}

	}

	public static void onEvent(Context mActivity, String eventId,
			@SuppressWarnings("rawtypes") Map map) {
		if (KNPlatform.getInstance().getConfiguration() != null) {
			if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
				Kick9PlatformAnalytics.onEvent(eventId, map);
			}
		} else {
			String serverMode = PreferenceUtils.loadStringOutGame(mActivity,
					PreferenceUtils.PREFS_SERVER_MODE,
					KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name().toLowerCase());
			if (serverMode.equals(KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name()
					.toLowerCase())) {
				Kick9PlatformAnalytics.onEvent(eventId, map);
			}
		}

	}

	/**
	 * All payment fields go to the SDK exactly as given; amount stays a long and no currency
	 * conversion happens here.
	 */
	public static void onPayRequest(Context mActivity, String orderId,
			long amount, String currency, int virtualCurrencyAmount,
			int paymentType, String iapId, String productName, String extras) {
		if (KNPlatform.getInstance().getConfiguration() != null) {
			if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
				Kick9PlatformAnalytics.onPayRequest(orderId, amount, currency,
						virtualCurrencyAmount, paymentType, iapId, productName,
						extras);
			}
		} else {
			String serverMode = PreferenceUtils.loadStringOutGame(mActivity,
					PreferenceUtils.PREFS_SERVER_MODE,
					KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name().toLowerCase());
			if (serverMode.equals(KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name()
					.toLowerCase())) {
				Kick9PlatformAnalytics.onPayRequest(orderId, amount, currency,
						virtualCurrencyAmount, paymentType, iapId, productName,
						extras);
			}
		}

	}

	public static void onUserLogin(Context mActivity, String account) {
		if (KNPlatform.getInstance().getConfiguration() != null) {
			if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
				Kick9PlatformAnalytics.onUserLogin(account);
			}
		} else {
			String serverMode = PreferenceUtils.loadStringOutGame(mActivity,
					PreferenceUtils.PREFS_SERVER_MODE,
					KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name().toLowerCase());
			if (serverMode.equals(KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name()
					.toLowerCase())) {
				Kick9PlatformAnalytics.onUserLogin(account);
			}
		}

	}

	/**
	 * Registration, login and the other three methods repeat the identical gate, so any change to
	 * how production is detected must be made in all five.
	 */
	public static void onUserRegister(Context mActivity, String account) {
		if (KNPlatform.getInstance().getConfiguration() != null) {
			if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
				Kick9PlatformAnalytics.onUserRegister(account);
			}
		} else {
			String serverMode = PreferenceUtils.loadStringOutGame(mActivity,
					PreferenceUtils.PREFS_SERVER_MODE,
					KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name().toLowerCase());
			if (serverMode.equals(KNInitConfiguration.KNPlatformServerMode.PRODUCTION.name()
					.toLowerCase())) {
				Kick9PlatformAnalytics.onUserRegister(account);
			}
		}

	}
}
