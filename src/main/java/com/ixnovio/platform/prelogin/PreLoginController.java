/*
 * Runs the pre-login step as a process-wide singleton. getPreLoginAnnounce sends a Volley request
 * built from device and app details. The response is kept as ver and announce, along with the hide
 * flags. dispatchAnnounce, dispatchUpdate and dispatchLogin then run as a chain: announcement,
 * then update, then login. In synchronous mode each step posts a numbered message with a Bundle to
 * the caller's Handler. In asynchronous mode it builds and shows a PreLoginDialog itself, and the
 * dialog's buttons call back into dispatchUpdate. activity and handler come from
 * getPreLoginAnnounce, so that call must come before the dispatch methods.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.login.LoginController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginController {

    /**
     * Within this class these flags are only ever set to true, so they stay set for the rest of
     * the singleton's life.
     */
    public boolean isHiddenFacebook = false;
    public boolean isHiddenTwitter = false;
    public boolean isHiddenGooglePlus = false;

    /**
     * Set only by a synchronous getPreLoginAnnounce call with a non-null handler. Asynchronous
     * calls keep whatever handler was stored before.
     */
    private Handler handler;
    /**
     * LOG
     */
    private static final String TAG = "PreLoginController";

    private PreLoginModel model;

    /**
     * Raw values from the last successful response. Each may also be JSONObject.NULL, which the
     * dispatch methods treat as empty.
     */
    private Object ver, announce;

    private Activity activity;

    /**
     * Created lazily by the asynchronous branches and then reused, so later asynchronous steps
     * swap views in the same dialog.
     */
    public PreLoginDialog preLoginDialog;

    /**
     * 静态单例
     */
    private static PreLoginController instance;

    /**
     * 私有构造方法，用于单例
     */
    private PreLoginController() {
    }

    /**
     * Error message 5 goes to the stored handler, so it needs a prior synchronous
     * getPreLoginAnnounce with a handler.
     */
    private void dispatchePreLoginError() {
        this.handler.sendEmptyMessage(5);
    }

    public static PreLoginController getInstance() {
        // Locking on the class makes the lazy creation happen once even if threads race.
        synchronized (PreLoginController.class) {
            if (instance == null) {
                instance = new PreLoginController();
            }
            return instance;
        }

    }

    /**
     * Both "ver" and "announce" must be present, or the error message is sent and no step runs. A
     * hide flag is set only when its key has the string value "1".
     */
    private void parsePreLoginResponse(final JSONObject jsonObj,
            final boolean isAsyncLogin) {
        if (jsonObj.has("ver") && jsonObj.has("announce")) {
            if (jsonObj.has("hide_fb")
                    && jsonObj.optString("hide_fb").equals("1")) {
                isHiddenFacebook = true;
            }

            if (jsonObj.has("hide_tw")
                    && jsonObj.optString("hide_tw").equals("1")) {
                isHiddenTwitter = true;
            }

            if (jsonObj.has("hide_gp")
                    && jsonObj.optString("hide_gp").equals("1")) {
                isHiddenGooglePlus = true;
            }
            try {
                // get returns JSONObject.NULL for a JSON null value instead of throwing, and
                // dispatchAnnounce handles that case.
                ver = jsonObj.get("ver");
                announce = jsonObj.get("announce");
                dispatchAnnounce(isAsyncLogin);
            } catch (JSONException e) {
                this.dispatchePreLoginError();
                e.printStackTrace();
            }
        } else {
            this.dispatchePreLoginError();
        }
    }

    /**
     * Chooses between skipping to the update step and showing the announcement, either as a
     * message to the handler or directly in the dialog.
     */
    public void dispatchAnnounce(final boolean isAsynchro) {
        // JSONObject.NULL.equals(null) is true, so a JSON null announcement also goes straight to
        // the update step.
        if (announce == null || announce.equals(null)) {
            dispatchUpdate(isAsynchro);
            return;
        } else {
            JSONObject json = (JSONObject) this.announce;
            // "title" and "url" are not checked here. If either is missing, getString throws and
            // the error message is sent.
            if (json.has("isskip") && json.has("content")) {
                try {
                    String content = json.getString("content");
                    String isskip = json.getString("isskip");
                    String title = json.getString("title");
                    String url = json.getString("url");

                    // Example: isskip "1" with empty content skips to dispatchUpdate. isskip "0"
                    // shows the announcement even when content is empty.
                    boolean showFinishButton = isskip.equals("1");
                    // 需要弹出更新提示
                    if (showFinishButton && TextUtils.isEmpty(content))
                        dispatchUpdate(isAsynchro);
                    else {
                        Bundle data = new Bundle();
                        data.putBoolean("isskip", showFinishButton);
                        // Synchronous: message 4 carries isskip and url when url passes
                        // TextChecker.isUrl; otherwise message 3 carries isskip, content and
                        // title.
                        if (!isAsynchro) {
                            if (TextChecker.isUrl(url)) {
                                data.putString("url", url);
                                Message msg = this.handler.obtainMessage();
                                msg.what = 4;
                                msg.setData(data);
                                this.handler.sendMessage(msg);
                            } else {
                                data.putString("content", (content == null) ? ""
                                        : content);
                                data.putString("title", (title == null) ? ""
                                        : title);
                                Message msg = this.handler.obtainMessage();
                                msg.what = 3;
                                msg.setData(data);
                                this.handler.sendMessage(msg);
                            }
                            return;
                        } else {
                            // show() must come before the show methods, because the dialog builds
                            // its content container only in onCreate.
                            if (this.preLoginDialog == null) {
                                this.preLoginDialog = new PreLoginDialog(activity,
                                        this.handler);
                                this.preLoginDialog.show();
                            }
                            if (TextChecker.isUrl(url)) {
                                this.preLoginDialog.showAnnounceWebView(
                                        showFinishButton, url, isAsynchro);
                            } else {
                                this.preLoginDialog.showAnnounceView(
                                        showFinishButton, title, content,
                                        isAsynchro);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dispatchePreLoginError();
                }
            } else {
                dispatchePreLoginError();
            }
        }
    }

    /**
     * Picks a login path from the saved login_token and user_id. Empty strings stand for absent
     * values.
     */
    public void dispatchLogin(final boolean isAsynchro) {

        Activity root = KNPlatform.getInstance().getRootActivity();

        String token = PreferenceUtils.loadString(KNPlatform.getInstance()
                .getRootActivity(), "login_token", "");

        String userid = PreferenceUtils.loadString(KNPlatform.getInstance()
                .getRootActivity(), "user_id", "");

        Channel channel = new Channel();
        // Only a channel whose pid matches this literal takes a login path. Any other pid sends
        // message -1.
        if (channel.getPid().equals("kick9_channel_place_holder")) {
            if (!isAsynchro) {
                // The k9_autologin string resource must exist, since getIdentifier returns 0 for a
                // missing name and getString(0) throws. The value "1" sends message 12 before any
                // token check.
                if ("1".equals(root.getString(root.getResources()
                        .getIdentifier("k9_autologin", "string",
                                root.getPackageName())))) {
                    handler.sendEmptyMessage(12);
                } else {
                    // 没有token
                    if (TextUtils.isEmpty(token)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Message message = handler
                                .obtainMessage(0);

                        Bundle data = new Bundle();

                        data.putString("token", token);
                        data.putString("uid", userid);
                        message.setData(data);

                        handler.sendMessage(message);

                    }
                }
            } else {
                // Asynchronous mode starts easyLogin only when no token is saved, and does nothing
                // otherwise.
                if (TextUtils.isEmpty(token)) {
                    LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(),
                            null, true);
                }

            }

        } else {
            this.handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Shows the version update, or moves on to login when there is no update data.
     */
    public void dispatchUpdate(final boolean isAsynchro) {
        // update 空的 就去登录
        if (ver == null || ver.equals(null)) {
            // When ver is empty, only the synchronous path continues to dispatchLogin. An
            // asynchronous call does nothing.
            if (!isAsynchro) {
                dispatchLogin(isAsynchro);
                return;
            }
        } else {
            JSONObject json = (JSONObject) this.ver;
            // Needs both "isforce" and "info"; otherwise the error message is sent. isforce "1"
            // makes the update forced.
            if (json.has("isforce") && json.has("info")) {
                Bundle data = new Bundle();
                try {
                    String new_v_info = json.getString("info");
                    String new_v_forced = json.getString("isforce");
                    if (!isAsynchro) {
                        data.putBoolean("isForce", new_v_forced.equals("1"));
                        data.putString("info", new_v_info);
                        Message msg = this.handler.obtainMessage();
                        // info is treated as release notes (message 2) unless TextChecker.isUrl
                        // accepts it as a page address (message 13).
                        if (!TextChecker.isUrl(new_v_info)) {
                            msg.what = 2;
                        } else {
                            msg.what = 13;
                        }
                        msg.setData(data);

                        this.handler.sendMessage(msg);
                        return;
                    } else {
                        // Reuses the dialog an announcement may already have opened. Otherwise it
                        // creates and shows one before swapping in the update view.
                        if (this.preLoginDialog == null) {
                            this.preLoginDialog = new PreLoginDialog(activity,
                                    this.handler);
                            this.preLoginDialog.show();
                        }
                        if (!TextChecker.isUrl(new_v_info)) {
                            this.preLoginDialog.showUpdateView(
                                    new_v_forced.equals("1"), new_v_info,
                                    isAsynchro);
                        } else {
                            this.preLoginDialog.showUpdateWebView(
                                    new_v_forced.equals("1"), new_v_info,
                                    isAsynchro);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.dispatchePreLoginError();
                }
            } else {
                this.dispatchePreLoginError();
            }

        }
    }

    /**
     * Starts the request. The response then drives parsePreLoginResponse and the dispatch chain.
     */
    public void getPreLoginAnnounce(Activity activity, Handler handler,
            final boolean isAsynchro) {
        this.activity = activity;
        // A null or asynchronous handler leaves the stored one unchanged. Error and dispatch
        // messages then go to the earlier handler.
        if (handler != null && !isAsynchro) {
            this.handler = handler;
        }
        // A new model per call, filled from KNPlatform's device and app details. model.toUrl()
        // becomes the request URL.
        model = new PreLoginModel();

        model.setImei(KNPlatform.getInstance().getDeviceId());
        model.setImsi(KNPlatform.getInstance().getIMSI());
        model.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model.setMac(KNPlatform.getInstance().getMacAddress());
        model.setOsVer(KNPlatform.getInstance().getOsver());

        model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model.setAppid(KNPlatform.getInstance().getAppId());
        model.setChcode(KNPlatform.getInstance().getChcode());
        model.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model.setDevicename(KNPlatform.getInstance().getDeviceName());
        model.setPackageName(KNPlatform.getInstance().getPackageName());
        KLog.d(TAG, model.toUrl());

        // Uses the shared Volley queue, so the response arrives through its listeners instead of
        // being returned here.
        RequestQueue queue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity());
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.w(TAG, error.toString());
                // Asynchronous failures are only logged. Synchronous ones send 9 to the handler
                // passed in, then error 5 to the stored handler.
                if (!isAsynchro) {
                    handler.sendEmptyMessage(9);
                    dispatchePreLoginError();
                }
            }
        };
        CustomVolleyRequest updateGetRequest = new CustomVolleyRequest(
                model.toUrl(),
                // 请求的url
                new HashMap<String, String>(),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());

                        // In asynchronous mode easyLogin starts before the response is parsed. Any
                        // announcement or update dialog then comes up alongside it.
                        if (isAsynchro)
                            LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(),
                                    null, true);
                        else
                            handler.sendEmptyMessage(9);

                        parsePreLoginResponse(response, isAsynchro);

                    }

                }, errorListener);
        queue.add(updateGetRequest);
        // Message 8 goes to the handler passed in right after the request is queued, whether or
        // not the call is asynchronous.
        if (handler != null)
            handler.sendEmptyMessage(8);
    }

}
