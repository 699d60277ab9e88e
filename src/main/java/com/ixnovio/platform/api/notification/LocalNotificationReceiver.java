/*
 * Handles the alarm broadcast queued by LocalNotification. It posts a status-bar notification
 * whose tap reopens the app, then tells the registered listener once if the app is in the
 * foreground. The listener and callback text live in static fields filled by setListener() before
 * the alarm is scheduled, so they reflect the last set() call, not this broadcast's own extras.
 */
package com.ixnovio.platform.api.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver{
	private static LocalNotificationListener mListener;
	private static String mCallbackParam;
	private static final String TAG = "LocalNotificationReceiver";
	/**
	 * Number of recent tasks scanned when looking for the app's existing task.
	 */
	private static final int CHECK_TASK_NUM = 50;
	
	public static void setListener(LocalNotificationListener pListener,String pCallbackParam){
		mListener = pListener;
		mCallbackParam = pCallbackParam;
	}
	
	/**
	 * Builds and posts the notification from the alarm extras; the id defaults to 0 if absent.
	 */
	public void notify(Context context, Intent intent) {
		String aTitle,aMessage,aBarMessage;
		int notifyId = intent.getIntExtra("notifyId", 0);
		NotificationManager notificationManager;
		
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		aTitle = intent.getStringExtra("title");
		aMessage = intent.getStringExtra("message");
		aBarMessage = intent.getStringExtra("barMessage");

		PendingIntent contentIntent;
		{
			// Activityを起動するIntent
			PackageManager pm = context.getPackageManager();
			Intent launchIntent = null;
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Prefers the base intent of the app's own recent task, so a tap resumes it the way it
			// was first started; only the first match among up to 50 tasks is used.
			List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(CHECK_TASK_NUM, 0);
			for (ActivityManager.RecentTaskInfo task : taskList) {
				if (task.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
					launchIntent = task.baseIntent;
					break;
				}
			}

			// Falls back to the package's launcher intent when no recent task belongs to this app.
			if (launchIntent == null) {
				launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
			}

			// The callback text rides along under LocalNotification.KEY, so the launched activity
			// can read it.
			if (launchIntent != null && mCallbackParam != null) {
				launchIntent.putExtra(LocalNotification.KEY, mCallbackParam);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
			// PendingIntent, whose extras the latest one overwrites.
			contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		{
			// notification
			int icon = 0;
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
				icon = applicationInfo.icon;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// With no resolvable app icon (0), no notification is posted at all.
			if (icon > 0) {
				Notification notification = new Notification(icon, aBarMessage, System.currentTimeMillis());
				notification.setLatestEventInfo(context,aTitle,aMessage,contentIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Posting under an id replaces any earlier notification with that id, and
				// LocalNotification.cancel() removes it by the same id.
				notificationManager.notify(notifyId, notification);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		KLog.d(TAG, intent.toString());
		
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals(context.getPackageName() + ".localnotification")){
			notify(context, intent);
			// The listener fires only while the app is in the foreground, and is then cleared so
			// it runs at most once per setListener(). In the background it stays registered.
			if (!KNPlatform.getInstance().isInBackground() && mListener != null) {
				mListener.onNotified(mCallbackParam);
				mListener = null;
			}
		}
	}
}
