/*
 * Helpers for the login check: a blocking HTTP GET and a lookup of a string resource by name.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /**
     * Returns the body with its lines joined without separators, so "SUCCESS\n" becomes "SUCCESS".
     * Any exception returns null, including a malformed or empty URL, a connection failure, or an
     * error status that makes getInputStream throw. Only a 5000 ms read timeout is set. The call
     * blocks, so it must not run on the main thread.
     */
    public static String executeHttpGet(String uri) {
        HttpURLConnection conn = null;
        BufferedReader bufferedReader = null;
        String reader = null;
        InputStreamReader in = null;
        try {
            URL url = new URL(uri);
            //获取连接对象
            conn = (HttpURLConnection) url.openConnection();
            //设置读取超时
            conn.setReadTimeout(5000);

            in = new InputStreamReader(conn.getInputStream());
            bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }

            reader = strBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                try {
                	in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reader;
    }
    
    /**
     * Returns "" when the resource is absent, so the caller's URL then starts with the query
     * string alone.
     */
    public static String getLoginVerfyURL(Activity activity, String key) {
        int resId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
        if (resId > 0) {
            return activity.getString(resId);
        }
        return "";
    }
}
