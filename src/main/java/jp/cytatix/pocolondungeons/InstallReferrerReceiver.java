/*
 * Receives a broadcast carrying a "referrer" extra, logs it under two tags and stores it in the
 * default SharedPreferences under "referrer". The write is committed synchronously and replaces
 * any previous value.
 */
package jp.cytatix.pocolondungeons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public InstallReferrerReceiver() {}

    public void onReceive(Context ctx, Intent intent) {
        String referrerUrl = intent.getStringExtra("referrer");
        Log.d("[REFERRER]", referrerUrl);
        Log.i("popoloReferrer", "popoloReferrer:"+referrerUrl);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putString("referrer", referrerUrl).commit();
    }
}
