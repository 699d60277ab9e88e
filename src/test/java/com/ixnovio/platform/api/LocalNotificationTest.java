/*
 * Checks LocalNotification against Robolectric's alarm and notification shadows. set schedules an
 * alarm interval seconds ahead, and firing it posts a notification. While the platform is resumed,
 * firing also passes the item's callback params to the listener. Items with an empty title or a
 * zero interval are refused, and cancel removes the scheduled alarm. After onPause a fired alarm
 * still posts the notification but no callback runs.
 */
package com.ixnovio.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.notification.LocalNotification;
import com.ixnovio.platform.api.notification.LocalNotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * Holds the params the listener last got; JUnit makes a new instance per test, so it starts
	 * null and stays null if no callback runs.
	 */
	private final String[] notified = new String[1];

	private static LocalNotificationItem item(String title, long interval) {
		LocalNotificationItem item = new LocalNotificationItem();
		item.setTitle(title);
		item.setMessage("Your dungeon is ready");
		item.setBarMessage("Dungeon");
		item.setInterval(interval);
		item.setCallbackParams("stage=3");
		item.setNotifyId(7);
		return item;
	}

	@Test
	public void alarmFiresNotificationAndCallback() {
		Activity game = ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		long before = System.currentTimeMillis();
		assertTrue(LocalNotification.set(item("Title", 30), params -> notified[0] = params));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Interval 30 gives before + 30 * 1000 = before + 30000 ms; the 2000 ms tolerance absorbs
		// the time spent between reading before and scheduling.
		assertEquals(before + 30000, alarm.triggerAtTime, 2000);
		alarms.fireAlarm(alarm);
		// Idling the main looper lets the work posted by the alarm's handling run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("stage=3", notified[0]);
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void incompleteItemsAreRefusedCancelRemovesTheAlarmAndBackgroundFiresNoCallback() {
		Activity game = ApiTestSupport.start(KNPlatformServerMode.SANDBOX);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		// An empty title and a zero interval each make set return false without scheduling, which
		// the null peek confirms.
		assertFalse(LocalNotification.set(item("", 30), params -> notified[0] = params));
		assertFalse(LocalNotification.set(item("Title", 0), params -> notified[0] = params));
		assertNull(alarms.peekNextScheduledAlarm());

		assertTrue(LocalNotification.set(item("Title", 30), params -> notified[0] = params));
		LocalNotification.cancel();
		assertNull(alarms.peekNextScheduledAlarm());

		assertTrue(LocalNotification.set(item("Title", 30), params -> notified[0] = params));
		// With the platform paused, the fired alarm still posts the notification but the listener
		// is not called. The count of one shows that only this fire posted anything.
		KNPlatform.getInstance().onPause();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notified[0]);
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
