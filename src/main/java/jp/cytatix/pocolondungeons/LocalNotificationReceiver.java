/*
 * Turns a received broadcast into a status-bar notification. The id comes from the
 * "notification_id" extra, defaulting to 0, and the body from "message". The text appears as the
 * ticker, the short content and the expanded big-text style, with default sound, vibration and
 * lights. Tapping the notification opens MainActivity and removes the notification.
 */
package jp.cytatix.pocolondungeons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import cn.kick9.k1000000029.c110100004100021.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        //通知IDの取得
        int id = intent.getIntExtra("notification_id" , 0);

        //通知に表示するテキストを引っ張る
        String message = intent.getStringExtra("message");

        //通知をタップしたときに開くアプリを指定します。
        //ここではmainActivityを指定しています。
        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 is used on every call, so with FLAG_UPDATE_CURRENT all notifications
        // share and refresh a single PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx , 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //通知バーにでるテキストの指定とか
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentTitle("ポコロンダンジョンズ")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(message)
                        )
                        .setContentText(message);


        builder.setTicker(message);

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);

        builder.setContentIntent(contentIntent);

        //NotificationManager系の初期化
        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification, so a missing id extra
        // always reuses slot 0.
        notificationManager.notify(id, builder.build());
    }
}
