/*
 * Schedules a one-off local notification through AlarmManager and can withdraw it again. set()
 * checks the item, derives a notification id, hands the listener and callback text to
 * LocalNotificationReceiver, then setAlarm() queues a broadcast carrying the title, message and
 * bar text. The context and the id are kept in static fields. So cancel() acts only on the most
 * recently scheduled notification, and it needs set() to have run first because it reads mContext.
 */
package com.ixnovio.platform.api.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.VariableManager;

public class LocalNotification {

	private static final String LOCAL_NOTIFICATION_ACTION_BASE = "com.ixnovio.platform";
	private static final String TAG = "LocalNotification";
	/**
	 * Multiplier from seconds to milliseconds, used when computing the alarm time.
	 */
	private static final int TIMER_BASE_SEC = 1000;
	/**
	 * Intent extra name under which the receiver attaches the callback text to the launch intent.
	 */
	public static final String KEY = "kick9_local_notification_key";
	
	private static final long TIMER_INTERVAL_DEFAULT = 30l;
	private static String mActionNameSpace;
	private static Context mContext;
	/**
	 * Id of the last notification scheduled by set(); -1 means none yet, and then cancel() does
	 * nothing.
	 */
	private static int mNotifyId = -1;
	
	public static void cancel() {
		KLog.d(TAG, "Cancel. id:" + mNotifyId);
		if (mNotifyId != -1) {
			cancelAlarm(mNotifyId);
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(mNotifyId);
		}
	}

	private static void cancelAlarm(int pNotifyId) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The intent must match the one built in setAlarm(), with the same action and request
		// code, for AlarmManager to find and drop the pending alarm.
		Intent notifyIntent = new Intent(mContext.getPackageName() + ".localnotification");
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 
				pNotifyId, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.cancel(sender);
	}

	public static boolean set(LocalNotificationItem pItem, LocalNotificationListener pListene){
		boolean aResult = false;
		Integer aNotifyId = 0;
		Long anInterval = LocalNotification.TIMER_INTERVAL_DEFAULT; //sec
		String aTitle,aMessage,aBarMessage,aActionNamePrefix;

		mContext = KNPlatform.getInstance().getRootActivity();
		
		// When any text is empty or the interval is zero or negative, the item is rejected and
		// false is returned, with only mContext changed.
		if(TextUtils.isEmpty(pItem.getTitle()) || TextUtils.isEmpty(pItem.getMessage()) 
				|| TextUtils.isEmpty(pItem.getBarMessage()) || pItem.getInterval() <= 0){
			return aResult;
		}

		try{
			aTitle = pItem.getTitle();
			aMessage = pItem.getMessage();
			aBarMessage = pItem.getBarMessage();
			anInterval = pItem.getInterval();
			// Non-positive item ids fall back to 0. The id is the integer square root of the app
			// id plus this offset: app id 10000 and item id 5 give 100 + 5 = 105. A non-numeric
			// app id throws, and set() then returns false.
			if(pItem.getNotifyId() > 0){
				aNotifyId = pItem.getNotifyId();
			}
			if(!TextUtils.isEmpty(pItem.getCallbackParams())){
				aActionNamePrefix = pItem.getCallbackParams();
			}else{
				aActionNamePrefix = "";
			}

			// ユニークなNotifyIdを生成
			mNotifyId =  (int) Math.sqrt(Long.valueOf(VariableManager.getInstance().getAppId()).longValue()) + aNotifyId;
			mActionNameSpace = LOCAL_NOTIFICATION_ACTION_BASE + "." + Long.toString(System.currentTimeMillis()) + "." + mNotifyId;
		}
		catch (Exception e) {
			e.printStackTrace();
			return aResult;
		}

		//BroadcastReceiverにセットアクションを登録して受け取れるようにしておく
		LocalNotificationReceiver.setListener(pListene,aActionNamePrefix);

		// By now the receiver holds this listener and callback text in static fields, replacing
		// any earlier pair, before the alarm is queued.
		KLog.d(TAG, "id:" + mNotifyId + " interval:" + anInterval.toString());
		setAlarm(aTitle,aMessage,aBarMessage,anInterval,mNotifyId);

		aResult = true;
		return aResult;
	}

	private static void setAlarm(String pTitle,String pMessage,String pBarMessage,Long sec,int pNotifyId){
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		Intent notifyIntent = new Intent(mContext.getPackageName() + ".localnotification");
		notifyIntent.putExtra("title", pTitle);
		notifyIntent.putExtra("message", pMessage);
		notifyIntent.putExtra("barMessage", pBarMessage);
		notifyIntent.putExtra("notifyId", pNotifyId);
		// The request code is the notify id, so scheduling again with the same id overwrites the
		// pending extras through FLAG_UPDATE_CURRENT.
		PendingIntent sender = PendingIntent.getBroadcast(mContext,	pNotifyId, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// This is a wall-clock wake-up alarm: an interval of 30 fires 30 × 1000 = 30000 ms after
		// now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (sec * LocalNotification.TIMER_BASE_SEC), sender);
	}

}
