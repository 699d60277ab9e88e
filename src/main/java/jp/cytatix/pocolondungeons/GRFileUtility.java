/*
 * Static helpers that build file paths and read or write the default SharedPreferences. The
 * preferences are always reached through MainActivity.getInstance(), so that instance must exist
 * before any call. The path methods store their result in the shared static sFilePath, which each
 * call overwrites. Writes go through commit, which saves synchronously; its boolean result is
 * ignored. Missing keys come back as -1 for ints, "" for strings and the caller's default for
 * booleans.
 */
package jp.cytatix.pocolondungeons;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class GRFileUtility {

    public static final String ASSERT_MSG = "";
    private static String sFilePath;

    /**
     * The fileName is passed to caseExternal as its folder, but the value returned is the app's
     * root external files directory plus "/".
     */
    public static String getFullPathFileName(String fileName) {
        MainActivity activity = MainActivity.getInstance();
        sFilePath = caseExternal(activity, fileName);
        return sFilePath;
    }
    public static String getFullPathFileNameExt(String folder, String fileName, String extension) {
        // No separator is inserted after folder, so folder must end with one. For example "/a/",
        // "save", "dat" gives "/a/save.dat".
        sFilePath = folder + fileName + '.' + extension;
        return sFilePath;
    }
    /**
     * When storage is not mounted, freeMemory stays 0, so the result is false for any fileSize of
     * zero or more. The comparison is strict, so free space exactly equal to fileSize also gives
     * false.
     */
    public static boolean checkDownloadable(long fileSize){
        String state = Environment.getExternalStorageState();
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(state);
        long freeMemory = 0;
        if (hasExternalStorage) {
            File path = Environment.getExternalStorageDirectory();
            freeMemory = path.getFreeSpace();
        }
        return freeMemory > fileSize;
    }

    private static String caseExternal(MainActivity activity, String folder) {
        // externalFilesDir用
        sFilePath = activity.getExternalFilesDir(folder).getAbsolutePath();
        // 最後は「/」を付ける
        sFilePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        // The final value comes from the second assignment, the root directory with a trailing
        // slash.
        return sFilePath;
    }

    public static int getPreferenceIntValue(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        // -1 means the key is absent, but it cannot be told apart from a stored -1.
        int value = pref.getInt(key, -1);
        return value;
    }

    public static void setPreferenceValue(String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getPreferenceStringValue(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        // An empty string marks an absent key; getMacAddress relies on this to detect a missing
        // cache.
        String value = pref.getString(key, "");
        return value;
    }

    public static boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        Log.d("GRFileUtilityJNI", "getPreferenceBooleanValue: " + key + ", defaultValue " + defaultValue);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        boolean value = pref.getBoolean(key, defaultValue);
        Log.d("GRFileUtilityJNI", "getValue: " + value);
        return value;
    }

    public static void setPreferenceValue(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setPreferenceBooleanValue(String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
        Log.d("GRFileUtilityJNI", "setPreferenceBooleanValue: " + key + ", value " + value);
        Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
