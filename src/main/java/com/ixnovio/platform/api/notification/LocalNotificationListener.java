package com.ixnovio.platform.api.notification;

/**
 * Told by LocalNotificationReceiver when a notification set through LocalNotification.set fires
 * while the app is in the foreground; it gets the item's callback params.
 */
public interface LocalNotificationListener {
	void onNotified(String callbackParams);
}
