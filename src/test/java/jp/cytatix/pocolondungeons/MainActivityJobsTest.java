/*
 * Drives MainActivity's static entry points the way native code would and checks each effect
 * through Robolectric shadows. Covered are location updates, alarm-backed local notifications,
 * deep links, the embedded web view, share and browser intents, and the keep-screen-on flag.
 * NativeCalls records calls toward native code; setUp clears it after building the activity, so
 * calls made during startup are not counted. ShadowPostingWebView is installed for the whole class
 * so that data posted by a web view can be read back. Some work finishes on other threads, so
 * tests poll with short sleeps rather than asserting at once.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.cytatix.pocolondungeons.lib.GRFriendInvite;

import nativegame.NativeCalls;
import webengine.ShadowPostingWebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

/** Jobs the native game starts through MainActivity's static calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class MainActivityJobsTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NativeCalls.clear();
	}

	private static Location location(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for the named native call to reach the
	 * count. On timeout it returns silently and leaves the failure to the following assertion.
	 */
	private static void awaitNative(String name, int count) throws InterruptedException {
		for (int i = 0; i < 100 && NativeCalls.calls(name).size() < count; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void locationFromTheServiceReachesNative() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The last known network location lets openGPSService report a position at once, before
		// any live update.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 35.0, 139.0));
		MainActivity.openGPSService();
		assertTrue(MainActivity.isEnabledGPSService() && MainActivity.isAuthorizedGPSService());
		assertEquals(Arrays.<Object>asList(35.0, 139.0), NativeCalls.last("didUpdateToLocation").args);
		// The location listener may be registered off the test thread, so the test waits up to two
		// seconds for it before simulating a GPS position.
		for (int i = 0; i < 100 && shadowOf(lm).getLocationUpdateListeners().isEmpty(); i++) {
			Thread.sleep(20);
		}
		shadowOf(lm).simulateLocation(location(LocationManager.GPS_PROVIDER, 35.5, 139.5));
		awaitNative("didUpdateToLocation", 2);
		assertEquals(Arrays.<Object>asList(35.5, 139.5), NativeCalls.last("didUpdateToLocation").args);
		// Once the service is closed, a further simulated location must not reach native; the 200
		// ms pause gives any stray delivery time to land, and the count stays at 2.
		MainActivity.closeGPSService();
		shadowOf(lm).simulateLocation(location(LocationManager.GPS_PROVIDER, 1.0, 1.0));
		Thread.sleep(200);
		assertEquals(2, NativeCalls.calls("didUpdateToLocation").size());
	}

	@Test
	public void localNotificationAlarmFiresAndOpensTheGame() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long now = ShadowSystem.currentTimeMillis();
		// The arguments are text, delay in seconds and notification id: a 60 s delay becomes an
		// RTC_WAKEUP alarm about 60000 ms ahead, checked with 5 s slack.
		MainActivity.showLocalNotification("Stamina is full", 60, 3);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		// Firing the alarm and idling the looper lets the receiver post notification 3, whose tap
		// intent opens MainActivity.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("Stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Rescheduling id 3 and then cancelling it leaves no alarm at all, so cancelling by id
		// also covers a replaced alarm.
		MainActivity.showLocalNotification("again", 60, 3);
		MainActivity.cancelLocalNotification(3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// The code's PendingIntents carry no mutability flag and its notification no channel: Android
		// takes the first only for targets below 31, shows the second only for targets below 26.
		assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
	}

	@Test
	public void linksWithTheGamesSchemeReachNativeAtStartAndWhileRunning() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("pocolondungeons://invite?code=AB12"))).setup();
		// Native receives the scheme and the query as separate arguments; the host ("invite") is
		// not passed on.
		assertEquals(Arrays.<Object>asList("pocolondungeons", "code=AB12"), NativeCalls.last("customUrlCallback").args);
		// newIntent covers a link that arrives while the activity is already running.
		game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pocolondungeons://stage?id=7&mode=hard")));
		assertEquals(Arrays.<Object>asList("pocolondungeons", "id=7&mode=hard"), NativeCalls.last("customUrlCallback").args);
	}

	@Test
	public void cancelAllClearsIdsZeroToThirteenOnly() {
		// Ids 0 and 13 bound the range cancelAllLocalNotification clears; 14 lies outside it, so
		// its alarm is the only one left.
		MainActivity.showLocalNotification("a", 60, 0);
		MainActivity.showLocalNotification("b", 60, 13);
		MainActivity.showLocalNotification("c", 60, 14);
		MainActivity.cancelAllLocalNotification();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The remaining alarm is identified by the notification_id extra inside its
		// PendingIntent's intent.
		assertEquals(14, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("notification_id", -1));
	}

	@Test
	public void webViewShowsPageAndPassesPopoloCallsToNative() {
		// The arguments are URL, post data, then left, top, width and height, which become the
		// layout margins and size; empty post data loads the page plainly.
		MainActivity.showWebView("http://localhost/news", "", 10, 20, 300, 400);
		WebView web = MainActivity.m_webView;
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		// A webviewCall link is consumed (true), and the text inside its braces goes to native.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api-popolo://webviewCall{gacha=2}"));
		assertEquals(Arrays.<Object>asList("gacha=2"), NativeCalls.last("webviewCallCpp").args);
		shadowOf(web).setCanGoBack(true);
		// Back moves through the web view's history when it can go back, and the key counts as
		// handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		MainActivity.showWebView("http://localhost/login", "id=1", 0, 0, 100, 100);
		// The second call builds a new web view, so the static field is read again and its posting
		// shadow extracted.
		ShadowPostingWebView post = (ShadowPostingWebView) Shadow.extract(MainActivity.m_webView);
		assertEquals("http://localhost/login", post.getLastLoadedUrl());
		assertEquals("id=1", new String(post.getLastPostData()));
		MainActivity.removeWebView();
		assertNull(MainActivity.m_webView);
	}

	@Test
	public void onlyPopoloWebviewCallLinksReachNative() {
		MainActivity.showWebView("http://localhost/news", "", 0, 0, 100, 100);
		WebView web = MainActivity.m_webView;
		// Ordinary links return false so the web view loads them itself; another api-popolo
		// command and a webviewCall without braces are consumed with no native call.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api-popolo://close{x}"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api-popolo://webviewCall"));
		assertNull(NativeCalls.last("webviewCallCpp"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "api-popolo://webviewCall{a}{b}");
		// The argument runs from the first opening brace to the last closing brace, so inner
		// braces stay in it.
		assertEquals(Arrays.<Object>asList("a}{b"), NativeCalls.last("webviewCallCpp").args);
	}

	@Test
	public void shareAndLinkIntentsAreStarted() {
		// The mail body is form-decoded: + becomes a space and %21 becomes !.
		MainActivity.sendMail("a+b%21");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("a b!", mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
		line.activityInfo.applicationInfo = new ApplicationInfo();
		line.activityInfo.applicationInfo.packageName = "jp.naver.line.android";
		// Registers one chat app as the handler for text/plain sends, so invite type 1 targets it
		// by explicit component.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, line);
		GRFriendInvite.sendInviteMessage(1, "join me");
		Intent chosen = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("jp.naver.line.android", line.activityInfo.name), chosen.getComponent());
		assertEquals("join me", chosen.getStringExtra(Intent.EXTRA_TEXT));
		// Invite type 2 opens a web intent URL instead, with the text form-encoded (a space
		// becomes +).
		GRFriendInvite.sendInviteMessage(2, "hi there");
		Intent fallback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fallback.getAction());
		assertEquals("https://twitter.com/intent/tweet?text=hi+there", fallback.getDataString());
		// openBrowser joins the URL and the query with "?".
		MainActivity.openBrowser("http://localhost/page", "a=1");
		assertEquals("http://localhost/page?a=1", shadowOf(activity).getNextStartedActivity().getDataString());
		MainActivity.launchUrl(MainActivity.getCustomUrlScheme() + "://open");
		assertEquals("pocolondungeons://open", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void canSleepFalseKeepsTheScreenOn() {
		// Passing false sets FLAG_KEEP_SCREEN_ON on the window; passing true clears it again.
		MainActivity.setApplicationCanSleep(false);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		MainActivity.setApplicationCanSleep(true);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
