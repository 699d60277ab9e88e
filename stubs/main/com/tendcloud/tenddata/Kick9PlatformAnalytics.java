/*
 * Stand-in for the TalkingData analytics service (not served): the members the platform calls.
 * It sends nothing anywhere; it keeps each call as an Event, oldest first, which events() returns.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Kick9PlatformAnalytics {
	/** One call: its kind (init, event, pay, login, register), the event id or account, and its values. */
	public static final class Event {
		public final String kind;
		public final String id;
		public final Map<Object, Object> values;

		Event(String kind, String id, Map<?, ?> values) {
			this.kind = kind;
			this.id = id;
			this.values = values == null ? new HashMap<Object, Object>() : new HashMap<Object, Object>(values);
		}

		@Override
		public String toString() {
			return kind + ":" + id + values;
		}
	}

	private static final List<Event> events = new ArrayList<Event>();

	private Kick9PlatformAnalytics() {
	}

	public static List<Event> events() {
		synchronized (events) {
			return new ArrayList<Event>(events);
		}
	}

	public static void clear() {
		synchronized (events) {
			events.clear();
		}
	}

	private static void record(String kind, String id, Map<?, ?> values) {
		synchronized (events) {
			events.add(new Event(kind, id, values));
		}
	}

	private static Map<String, Object> pairs(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static void init(Context context, String appId, String appSecretKey, String pid, String uid, String currency) {
		record("init", appId, pairs("pid", pid, "uid", uid, "currency", currency));
	}

	public static void onEvent(String eventId, Map<?, ?> map) {
		record("event", eventId, map);
	}

	public static void onPayRequest(String orderId, long amount, String currency, int virtualCurrencyAmount,
			int paymentType, String iapId, String productName, String extras) {
		record("pay", orderId, pairs("amount", amount, "currency", currency, "virtualCurrencyAmount",
				virtualCurrencyAmount, "paymentType", paymentType, "iapId", iapId, "productName", productName,
				"extras", extras));
	}

	public static void onUserLogin(String account) {
		record("login", account, null);
	}

	public static void onUserRegister(String account) {
		record("register", account, null);
	}
}
