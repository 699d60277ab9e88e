/*
 * Sends a Volley request whose response body is parsed into a JSONObject, and shares session
 * cookies with the WebView CookieManager. getHeaders attaches the cookie stored for the URL's host
 * before sending. parseNetworkResponse decodes the body with the charset named in the response
 * headers, stores any Set-Cookie value back under the same host, and then parses the JSON. Both
 * constructors install a fixed retry policy through the overridden setRetryPolicy, which ignores
 * its argument.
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
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomVolleyRequest extends Request<JSONObject> {

    private static final String SET_COOKIE_KEY = "Set-Cookie";

    private static final String COOKIE_KEY = "Cookie";

    /**
     * Initial socket timeout in milliseconds (30 s), handed to DefaultRetryPolicy.
     */
    private static final int TIMOUT_MS = 30000;

    /**
     * Zero retries, so a request that times out fails after its first attempt.
     */
    private final static int RETRY_TIMES = 0;

    private Response.Listener<JSONObject> listener;

    private Map<String, String> params;

    public CustomVolleyRequest(String url, Map<String, String> params,
                               Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        listener = reponseListener;
        this.params = params;
        // The override below discards the argument, so passing null still installs the 30 s,
        // no-retry policy.
        setRetryPolicy(null);
    }

    public CustomVolleyRequest(int method, String url, Map<String, String> params,
                               Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = reponseListener;
        this.params = params;
        setRetryPolicy(null);
    }

    /**
     * 设置session
     */
    public final void addSessionCookie(Map<String, String> headers) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are keyed by host alone, so every path and scheme on one host shares the same
        // cookie string.
        String domain = Uri.parse(getUrl()).getHost();
        String cookie = cookieManager.getCookie(domain);
        // A null or empty cookie leaves the headers untouched, so no blank Cookie header is sent.
        if ((cookie != null) && (cookie.length() > 0))
            headers.put(COOKIE_KEY, cookie);
    }

    /**
     * 保存服务器下发的cookie
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        // Only the single value this map holds under the Set-Cookie key is stored.
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
            String domain = Uri.parse(getUrl()).getHost();
            cookieManager.setCookie(domain, cookie);//cookie是键值对的集合(k1=v1,k2=v2...)
            // Flushes the CookieManager so that the WebView and later requests see the new cookie.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The base headers may be Collections.emptyMap(), which is immutable, so a fresh HashMap
        // replaces it before addSessionCookie writes into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    /**
     * Returns a list of key-value pairs to post as parameters for the request.
     *
     * @return a map of parameters to post
     * @throws AuthFailureError in the event of auth failure
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the constructor's map unchanged, so null or empty means no parameters.
        return params;
    }

    /**
     * Parses the raw network response into a JSON object and stores
     * any cookie the server sent.
     *
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cookie is saved before JSON parsing, so it is kept even when the body is not
            // valid JSON and a ParseError is returned.
            checkSessionCookie(response.headers);//保存cookie
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Every call, including one from outside, installs a 30 s timeout, 0 retries and a backoff
        // multiplier of 1.
        retryPolicy = new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, 1f);
        return super.setRetryPolicy(retryPolicy);
    }
}
