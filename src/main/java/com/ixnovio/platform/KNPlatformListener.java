/*
 * Keeps one process-wide instance that stores the game's callbacks: a PlatformCallback per TYPE in
 * a map, plus one custom-service and one system-message callback. Every setter replaces what was
 * stored before, and KNPlatform.setKNPlatformCallback puts one wrapper under every TYPE.
 */
package com.ixnovio.platform;

import java.util.HashMap;

/**
 * Holds the callbacks that the game gives KNPlatform; the login, logout and pre-login code reads
 * them from here.
 */
public class KNPlatformListener {

	public enum TYPE {
		LOGIN, LOGOUT, FINISH
	}

	public interface PlatformCallback {
		public void finishLogin(String userId, String nickname, String sessionId);

		public void finishLogout();

		public void finishGame();
	}

	public interface ExitCallback {
		public void onExit();

		public void onComfirmDialogNeeded();
	}

	public interface PlatformCustomServiceCallback {
		public void onNewCustomeServiceMessages(long number);
	}

	public interface PlatformSystemMessageCallback {
		public void onNewSystemMessages(long number);
	}

	private static KNPlatformListener listener;

	/**
	 * Keyed by event type; a type with no entry makes getPlatformCallback return null.
	 */
	private final HashMap<TYPE, PlatformCallback> callbacks = new HashMap<TYPE, PlatformCallback>();
	private PlatformCustomServiceCallback customServiceCallback;
	private PlatformSystemMessageCallback systemMessageCallback;

	private KNPlatformListener() {
	}

	public static KNPlatformListener getInstance() {
		synchronized (KNPlatformListener.class) {
			if (listener == null) {
				listener = new KNPlatformListener();
			}
			return listener;
		}
	}

	public PlatformCallback getPlatformCallback(TYPE type) {
		return callbacks.get(type);
	}

	public void setPlatformCallback(TYPE type, PlatformCallback callback) {
		// Put replaces any callback already stored for this type.
		callbacks.put(type, callback);
	}

	public PlatformCustomServiceCallback getPlatformCustomServiceCallback() {
		// Null until the game sets one.
		return customServiceCallback;
	}

	public void setPlatformCustomServiceCallback(PlatformCustomServiceCallback callback) {
		customServiceCallback = callback;
	}

	public PlatformSystemMessageCallback getPlatformSystemMessageCallback() {
		return systemMessageCallback;
	}

	public void setPlatformSystemMessageCallback(PlatformSystemMessageCallback callback) {
		systemMessageCallback = callback;
	}
}
