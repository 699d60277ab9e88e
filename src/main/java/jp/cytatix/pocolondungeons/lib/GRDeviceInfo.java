/*
 * Static helpers that collect device and app identity strings, mostly through the MainActivity
 * singleton. They cover a random UUID, the app's version name, OS version, model, a size-based
 * device type, a comma-joined device summary, a time-salted MD5 hash, a stored push registration
 * id and a cached device identifier. Each call reads fresh values, except getMacAddress, which
 * persists its first result in preferences.
 */
package jp.cytatix.pocolondungeons.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.security.MessageDigest;
import java.util.UUID;

import jp.cytatix.pocolondungeons.GRFileUtility;
import jp.cytatix.pocolondungeons.MainActivity;

public class GRDeviceInfo {
    public static String generateUUID(){
        return UUID.randomUUID().toString();
    }

    public static String generateVersion() {
        PackageInfo info = null;
        try {
            MainActivity activity = MainActivity.getInstance();
            // Looks up this app's own package to read its versionName.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    public static String generateOSVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String generateDeviceType(){
        Display display =  MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The physical diagonal is computed in inches. For example, 1080x1920 at 441 dpi gives
        // 2.45 and 4.35, for a diagonal of about 5.0 inches, which yields "AndroidMobile". Above
        // 6.5 inches the result is "Android".
        double x = dm.widthPixels/dm.xdpi;
        double y = dm.heightPixels/dm.ydpi;
        String deviceType = "";
        // 画面サイズを計算
        double screenInches = Math.sqrt(x*x+y*y);
        if (screenInches > 6.5) {
            deviceType = "Android";
        } else {
            deviceType = "AndroidMobile";
        }
        return deviceType;
    }

    public static String generatePlatform(){
        return Build.MODEL;
    }

    public static String generateDeviceInfo() {
        // Four build fields are joined with commas in this fixed order.
        return Build.FINGERPRINT+','+Build.MODEL+','+
                Build.MANUFACTURER+','+Build.VERSION.RELEASE;
    }

    /**
     * Hashes ANDROID_ID, appAdminId and the current millisecond time with MD5. Because the time is
     * included, repeated calls give different hashes, each 32 lowercase hex characters long.
     */
    public static String generateDeviceHash(String appAdminId)
    {
        Log.d("","getDeviceHash in:");
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }
        digest.reset();
        String androidId = Secure.getString(
                MainActivity.getAppContext().getContentResolver(), Secure.ANDROID_ID);
        digest.update((androidId + appAdminId + System.currentTimeMillis()).getBytes());
        Log.d("","getDeviceHash out:");
        return bytesToHexString(digest.digest());
    }

    /**
     * Lowercase hex with each byte padded to two digits. The & 0xFF undoes sign extension, so byte
     * -1 gives "ff" and byte 10 gives "0a".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(2*bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            int v = ((int)bytes[i]) & 0xFF;
            if (v < 0x10) {
                sb.append(Integer.toHexString(0));
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }


    public static String generateDeviceToken(String senderId){

        MainActivity act = MainActivity.getInstance();
        final SharedPreferences prefs = act.getGcmPreferences(act.getApplicationContext());
        // Returns "" rather than null when no registration id is stored.
        String registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            return "";
        }
        return registrationId;
    }


    // mac address ----
    public static String getMacAddress(String key){
        // Resolves an identifier once and caches it under key. The sources are tried in order:
        // ANDROID_ID, then the Wi-Fi MAC, then the MAC read while Wi-Fi is briefly enabled, then a
        // random UUID.
        WifiManager wifi;

        String macAddress = GRFileUtility.getPreferenceStringValue(key);
        if(macAddress.equals("")){
            macAddress = Secure.getString(MainActivity.getContext().getContentResolver(), Secure.ANDROID_ID);
            Log.d("macAddress",  "AndroidID = " + macAddress);
            if(macAddress.length() != 0 ){
                //何もしない
            }else{
                wifi =  (WifiManager) MainActivity.getAppContext().getSystemService(Context.WIFI_SERVICE);
                macAddress = wifi.getConnectionInfo().getMacAddress();
                try {
                    if (macAddress == null || "".equals(macAddress) ) {
                        // Wi-Fi is switched on only to read the MAC and then switched off again.
                        // Any exception here is caught, which leaves the UUID fallback to fill in
                        // the value.
                        wifi.setWifiEnabled(true);
                        macAddress = wifi.getConnectionInfo().getMacAddress();
                        wifi.setWifiEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (macAddress == null || "".equals(macAddress)) {
                    macAddress = generateUUID();
                }
            }
            // Storing the result means later calls return the same value, even when it was a
            // random UUID.
            GRFileUtility.setPreferenceValue(key, macAddress);
        }
        return macAddress;
    }
}
