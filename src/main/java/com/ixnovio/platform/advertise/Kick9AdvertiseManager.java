package com.ixnovio.platform.advertise;

import com.tendcloud.tenddata.Kick9PlatformAnalytics;

import java.util.Map;

/**
 * Reports the conversions that ad tracking counts (login, registration, payment) to the
 * analytics service. Callers report only in production mode; the map holds "userid" and, for a
 * payment, "orderid", "amount" (in cents) and "currency".
 */
public class Kick9AdvertiseManager {
	public static final String EVENT_LOGIN = "advertise_login";
	public static final String EVENT_REGISTER = "advertise_register";
	public static final String EVENT_PAY = "advertise_pay";

	private static Kick9AdvertiseManager instance;

	private Kick9AdvertiseManager() {
	}

	public static Kick9AdvertiseManager getInstance() {
		synchronized (Kick9AdvertiseManager.class) {
			if (instance == null) {
				instance = new Kick9AdvertiseManager();
			}
			return instance;
		}
	}

	public void onLogin(Map<String, Object> params) {
		Kick9PlatformAnalytics.onEvent(EVENT_LOGIN, params);
	}

	public void onRegister(Map<String, Object> params) {
		Kick9PlatformAnalytics.onEvent(EVENT_REGISTER, params);
	}

	public void onPay(Map<String, Object> params) {
		Kick9PlatformAnalytics.onEvent(EVENT_PAY, params);
	}
}
