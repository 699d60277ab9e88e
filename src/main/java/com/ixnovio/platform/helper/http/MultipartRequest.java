/*
 * Sends a multipart POST and parses the response body into a JSONObject. For five endpoint paths,
 * the constructor first copies three named cookies from the WebView CookieManager into form
 * fields, renaming "cookie" to "token". It then builds the MultipartEntity once from the files and
 * string fields. getBody serializes that entity, and getBodyContentType reports its boundary, so
 * changes to mStringList after construction never reach the body. Headers carry a filtered Cookie
 * header, and parseNetworkResponse stores Set-Cookie before parsing JSON.
 */
package com.ixnovio.platform.helper.http;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<JSONObject> {

    private static final String SET_COOKIE_KEY = "Set-Cookie";

    private static final String COOKIE_KEY = "Cookie";

    /**
     * Every file is added under this same part name, so several files arrive as repeated "thumb"
     * parts.
     */
    private static final String FILE_PART_NAME = "thumb";

    /**
     * Together with the next two names, these are the only cookies forwarded; in the body they
     * become k9lg_token, k9pf_token and k9pay_token.
     */
    private static final String LOGIN_TOKEN = "k9lg_cookie";

    private static final String PF_COOKIE_STRING = "k9pf_cookie";

    private static final String CHARGE_COOKIE_STRING = "k9pay_cookie";

    private static final int TIMOUT_MS = 30000;

    private final static int RETRY_TIMES = 0;

    private final Response.Listener<JSONObject> mListener;

    private final File[] mFileList;

    private HashMap<String, String> mStringList;

    /**
     * Built once in the constructor and used by both getBody and getBodyContentType.
     */
    private MultipartEntity entity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, File[] mFileList,
                            HashMap<String, String> stringList) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        this.mFileList = mFileList;
        mStringList = stringList;

        // Matching is by substring on the whole URL, so these paths also match with any host,
        // prefix or query string around them.
        if (url.contains("/user/info_upload/upload")
                || url.contains("/sys/feedback/submit")
                || url.contains("/sys/cs/send_msg")
                || url.contains("/charge/router/dispatch")
                || url.contains("/api/bind/save_tp_info")) {
            // Must run before buildMultipartEntity, because it may create or extend mStringList,
            // which is read only when the entity is built.
            addCookieToBody();
        }

        buildMultipartEntity();
        setRetryPolicy(null);
    }

    private void buildMultipartEntity() {
        // A null or empty file array adds no file parts.
        if (mFileList != null && mFileList.length != 0) {
            for (File file : mFileList) {
                entity.addPart(FILE_PART_NAME, new FileBody(file));
            }
        }
        try {
            // The order of the text parts follows the HashMap's iteration order, not the insertion
            // order.
            if (mStringList != null && mStringList.size() != 0) {
                Iterator<String> it = mStringList.keySet().iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    entity.addPart(str, new StringBody(mStringList.get(str)));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; parts added before it stay, and the remaining
            // pairs are skipped.
            VolleyLog.d("UnsupportedEncodingException");
        }
    }

    public final void addCookieToBody() {
        CookieManager cookieManager = CookieManager.getInstance();
        String domain = Uri.parse(getUrl()).getHost();
        String cookie = cookieManager.getCookie(domain);
        if ((cookie != null) && (cookie.length() > 0)) {
            // Example: "a=1; k9lg_cookie=abc" splits into "a=1" and " k9lg_cookie=abc". Each pair
            // is trimmed and split at the first "=".
            String[] cookieList = cookie.split(";");
            if (cookieList == null || cookieList.length == 0) {
                return;
            }
            for (String s : cookieList) {
                String[] kv = s.trim().split("=", 2);
                // Names must match exactly after trimming, unlike the substring test in
                // addSessionCookie.
                if (kv[0] != null
                        && (kv[0].equals(LOGIN_TOKEN)
                        || kv[0].equals(PF_COOKIE_STRING) || kv[0]
                        .equals(CHARGE_COOKIE_STRING))) {
                    if (mStringList == null) {
                        mStringList = new HashMap<String, String>();
                    }
                    // For example, "k9lg_cookie=abc" becomes the field k9lg_token with the value
                    // "abc", overwriting any caller value under that key.
                    mStringList.put(kv[0].replace("cookie", "token"), kv[1]);
                }
            }
        }
    }

    /**
     * Only pairs whose text contains one of the three names are sent, matched by substring. Each
     * match is appended to the Cookie header, separated by "; ".
     */
    public final void addSessionCookie(Map<String, String> headers) {
        CookieManager cookieManager = CookieManager.getInstance();
        String domain = Uri.parse(getUrl()).getHost();
        String cookie = cookieManager.getCookie(domain);
        // Example: "a=1; k9lg_cookie=x; k9pf_cookie=y" yields the Cookie header "k9lg_cookie=x;
        // k9pf_cookie=y", and "a=1" is dropped.
        if ((cookie != null) && (cookie.length() != 0)) {
            String[] cookieList = cookie.split(";");
            if (cookieList == null || cookieList.length == 0) {
                return;
            }
            for (String s : cookieList) {
                if (s != null
                        && s.length() > 0
                        && (s.contains(LOGIN_TOKEN)
                        || s.contains(PF_COOKIE_STRING) || s
                        .contains(CHARGE_COOKIE_STRING))) {
                    // A Cookie value already present in the base headers is kept, and the matches
                    // are appended after it.
                    String existing = headers.get(COOKIE_KEY);
                    headers.put(COOKIE_KEY, existing == null ? s.trim() : existing + "; " + s.trim());
                }
            }
        }
    }

    /**
     * 保存服务器下发的cookie
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
            String domain = Uri.parse(getUrl()).getHost();
            // Stored by host alone, matching the lookups in addCookieToBody and addSessionCookie.
            cookieManager.setCookie(domain, cookie);// cookie是键值对的集合(k1=v1,k2=v2...)
            // Flushes the cookie store so the WebView and later requests see the new value.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Saved before JSON parsing, so the cookie persists even when a ParseError is
            // returned.
            checkSessionCookie(response.headers);// 保存cookie
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the boundary generated by this entity, which must match the
        // boundary written in getBody.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is buffered in memory. If writing throws, the request
        // fails instead of sending a partial body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.d("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Replaces a possibly immutable empty map so addSessionCookie can write into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored; each call installs a 30 s timeout with no retries.
        retryPolicy = new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, 1f);
        return super.setRetryPolicy(retryPolicy);
    }
}
