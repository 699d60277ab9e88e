/*
 * Registers a user account with a server through Volley GET requests. Email sign-up takes one
 * request; phone sign-up takes two: phoneSignUp asks for a verification code, then phoneVerify
 * submits the password and the code. A single shared controller keeps two request models filled
 * with app and device identifiers. It also keeps the activity, handler and phone number from the
 * latest phoneSignUp so that resend can repeat it, and phoneSignUp must run before phoneVerify
 * because it sets the phone on the verify model. When registration succeeds, the email and verify
 * flows store the session in preferences and VariableManager, seed InfoUploadController, call the
 * login callback and send analytics; failures show a CommonDialog.
 */
package com.ixnovio.platform.login.signup;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.model.EmailSignUpModel;
import com.ixnovio.platform.login.model.PhoneSignUpModel;
import com.ixnovio.platform.login.model.PhoneVerifyModel;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpController {

    private final static String TAG = "SignUpController";
    /**
     * Created lazily by getInstance under the class lock; after that the same object, with its
     * models and stored fields, serves every caller.
     */
    private static SignUpController instance = null;

    /**
     * The two phone models are reused across calls, so any value set by a setter stays until it is
     * overwritten. For example, the password and verify code from one phoneVerify call stay on
     * phoneVerifyModel until the next call replaces them.
     */
    private PhoneSignUpModel phoneSignUpModel = null;
    private PhoneVerifyModel phoneVerifyModel = null;

    /**
     * params store
     */
    private String phoneNumber;
    /**
     * Set by phoneSignUp and read by resend; phoneVerify clears this field and the handler only
     * after a successful verification, so they stay in place after a failure.
     */
    private Activity activity;
    private Handler handler;

    /**
     * Device and app identifiers are read only once, when the singleton is first built. Both
     * models get the same set, with the device id used for both imei and deviceid, except that
     * only the verify model also gets the OS version.
     */
    private SignUpController() {
        phoneSignUpModel = new PhoneSignUpModel();
        phoneVerifyModel = new PhoneVerifyModel();
        phoneSignUpModel.setAppid(VariableManager.getInstance().getAppId());
        phoneSignUpModel.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        phoneSignUpModel.setImsi(KNPlatform.getInstance().getIMSI());
        phoneSignUpModel.setImei(KNPlatform.getInstance().getDeviceId());
        phoneSignUpModel.setMac(KNPlatform.getInstance().getMacAddress());
        phoneSignUpModel.setAndroidId(KNPlatform.getInstance().getAndroidId());
        phoneSignUpModel.setDeviceid(KNPlatform.getInstance().getDeviceId());
        phoneSignUpModel.setDevicename(KNPlatform.getInstance().getDeviceName());
        phoneSignUpModel.setChcode(KNPlatform.getInstance().getChcode());
        phoneVerifyModel.setAppid(VariableManager.getInstance().getAppId());
        phoneVerifyModel.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        // Build.VERSION.SDK is the platform API level in string form.
        phoneVerifyModel.setOsVer(Build.VERSION.SDK);
        phoneVerifyModel.setImsi(KNPlatform.getInstance().getIMSI());
        phoneVerifyModel.setImei(KNPlatform.getInstance().getDeviceId());
        phoneVerifyModel.setAndroidId(KNPlatform.getInstance().getAndroidId());
        phoneVerifyModel.setMac(KNPlatform.getInstance().getMacAddress());
        phoneVerifyModel.setDeviceid(KNPlatform.getInstance().getDeviceId());
        phoneVerifyModel.setDevicename(KNPlatform.getInstance().getDeviceName());
        phoneVerifyModel.setChcode(KNPlatform.getInstance().getChcode());
    }

    /**
     * Every call takes the class lock, so two threads racing on first use still build only one
     * controller.
     */
    public static SignUpController getInstance() {
        synchronized (SignUpController.class) {
            if (instance == null) {
                instance = new SignUpController();
            }
            return instance;
        }
    }

    public void emailSignUp(
        final Activity activity,
        Handler handler,
        String password,
        String email    ) {
        // Unlike the phone flow, a fresh model is built on every call, so nothing carries over
        // between email attempts.
        final EmailSignUpModel emailSignUpModel = new EmailSignUpModel();

        // The basic parameters are set before password and email; all three end up in the query
        // string built by toUrl.
        emailSignUpModel.setBasicParams();
        emailSignUpModel.setPassword(password);
        emailSignUpModel.setEmail(email);

        RequestQueue queue = SharedRequestQueue.get(activity);
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failure: a generic request-error dialog is shown. No progress
                // messages are sent here, unlike phoneSignUp.
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        // A GET with a null body: every parameter, password included, travels in the URL from
        // toUrl.
        Request<JSONObject> infoRequest = new JsonObjectRequest(
                Request.Method.GET,
                emailSignUpModel.toUrl(), //URL
                (JSONObject) null,
                new Response.Listener<JSONObject>() { //正确回应监听器

                    @Override
                    public void onResponse(JSONObject response) {

                        // The expected reply is a "status" object holding both "error" and "msg",
                        // where error 0 means success. A reply without "status", or a status
                        // missing either key, falls through to the server-error dialog at the end.
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String msg = status.optString("msg");
                                    String login_token = status.optString("login_token");
                                    // expire_t1 is only saved to preferences as a string, while
                                    // expire_t2 is parsed to a long for VariableManager.
                                    String token_expire_time = status.optString("expire_t1");
                                    String sessionId = status.optString("session_id");
                                    String sessionExpireTime = status.optString("expire_t2");

                                    //record to prefs
                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    // Preference keys under which the session is persisted; the
                                    // session id and its expiry go only to VariableManager, not to
                                    // preferences.
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", login_token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", token_expire_time);
                                    PreferenceUtils.saveString(activity, "message", msg);

                                    //set to variable manager
                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(login_token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sessionId);
                                    // The in-memory session in VariableManager is filled before
                                    // the callback below, so game code running inside finishLogin
                                    // already sees the new user.
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExpireTime));

                                    /****** create InfoUploadModel instance *******/
                                    InfoUploadModel infoModel = new InfoUploadModel();
                                    infoModel.setNickname(nickname);
                                    infoModel.setUserid(uid);
                                    infoModel.setGender(InfoUploadModel.GENDER.OTHER);
                                    // InfoUploadController is seeded with the new user's nickname
                                    // and id and gender OTHER, so a later info upload starts from
                                    // these values.
                                    InfoUploadController.getInstance().setModel(infoModel);

                                    /************** call back to game *******************/
                                    KNPlatformListener.PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    if(cb != null) cb.finishLogin(uid, nickname, sessionId);
                                    LYPlatformAnalytics.onUserRegister(activity, uid);

                                    //data report
                                    if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> onRegisterMap = new HashMap<>();
                                        onRegisterMap.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onRegister(onRegisterMap);
                                    }

                                    LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                                    LYPlatformAnalytics.onEvent(activity, "register_by_account", null);
                                } else {
                                    // An empty or absent server message is passed as "", so
                                    // CommonDialog decides what to show; otherwise the server text
                                    // is shown.
                                    if(TextUtils.isEmpty(status.optString("msg"))){
                                        CommonDialog.onErrorCode(activity, "");
                                    }else{
                                        CommonDialog.onErrorCode(activity, status.optString("msg"));
                                    }
                                }
                                // Returning here after either a success or an error code keeps the
                                // server-error dialog for replies with the wrong shape only.
                                return;
                            }
                        }
                        CommonDialog.onServerError(activity);
                    }

                },
                errorListener
        );
        queue.add(infoRequest);
    }

    /**
     * Stores its arguments for resend and sets the same phone on both models, so the following
     * phoneVerify targets this number.
     */
    public void phoneSignUp(final Activity activity, final Handler handler, String phoneNumber) {
        this.activity = activity;
        this.handler = handler;
        this.phoneNumber = phoneNumber;
        phoneSignUpModel.setPhone(phoneNumber);
        phoneVerifyModel.setPhone(phoneNumber);
        // The logged URL holds every query parameter, including the device identifiers.
        KLog.i(TAG, phoneSignUpModel.toUrl());
        RequestQueue queue = SharedRequestQueue.get(activity);

        // show progress
        handler.sendEmptyMessage(5);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide progress
                handler.sendEmptyMessage(6);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.GET,
                phoneSignUpModel.toUrl(), //URL
                (JSONObject) null,
                new Response.Listener<JSONObject>() { //正确回应监听器
                    @Override
                    public void onResponse(JSONObject response) {
                        // hide progress
                        handler.sendEmptyMessage(6);
                        KLog.i(TAG, response.toString());
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            // Unlike the other two flows, only "error" is required here; "msg" is
                            // read only when error is non-zero.
                            if (status.has("error")) {
                                if (status.optInt("error") == 0) {
                                    // An absent interval reads as 0. For example, a reply of error
                                    // 0 and interval 60 reaches the handler as what 1 with arg1
                                    // 60.
                                    int interval = status.optInt("interval");
                                    // obtainMessage takes a pooled Message already targeted at
                                    // this handler.
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    msg.arg1 = interval;
                                    handler.sendMessage(msg);
                                    return;
                                } else {
                                    if (TextUtils.isEmpty(status.optString("msg"))) {
                                        CommonDialog.onErrorCode(activity, "");
                                    } else {
                                        CommonDialog.onErrorCode(activity, status.optString("msg"));
                                    }
                                    return;
                                }
                            }
                        }
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener
        );
        queue.add(request);
    }

    /**
     * Sends the stored phone together with this password and code; there is no progress messaging
     * in this flow. The request uses the phone from the last phoneSignUp, because this method
     * never sets it.
     */
    public void phoneVerify(final Activity activity, final Handler handler, String password, String verifyCode) {
        phoneVerifyModel.setPassword(password);
        phoneVerifyModel.setVerifyCode(verifyCode);
        RequestQueue queue = SharedRequestQueue.get(activity);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a dialog is shown; the stored activity and handler stay set, so resend can
                // still ask for a new code.
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.GET,
                phoneVerifyModel.toUrl(), //URL
                (JSONObject) null,
                new Response.Listener<JSONObject>() { //正确回应监听器
                    @Override
                    public void onResponse(JSONObject response) {
                        // Same reply rules as the email flow: a "status" object with both "error"
                        // and "msg", where error 0 means success.
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String msg = status.optString("msg");
                                    String login_token = status.optString("login_token");
                                    String token_expire_time = status.optString("expire_t1");
                                    String sessionId = status.optString("session_id");
                                    String sessionExpireTime = status.optString("expire_t2");

                                    //record to prefs
                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", login_token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", token_expire_time);
                                    PreferenceUtils.saveString(activity, "message", msg);

                                    //set to variable manager
                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(login_token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sessionId);
                                    // As in the email flow, the session goes into memory before
                                    // the login callback runs.
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExpireTime));

                                    /****** create InfoUploadModel instance *******/
                                    InfoUploadModel infoModel = new InfoUploadModel();
                                    infoModel.setNickname(nickname);
                                    infoModel.setUserid(uid);
                                    infoModel.setGender(InfoUploadModel.GENDER.OTHER);
                                    InfoUploadController.getInstance().setModel(infoModel);

                                    /************** call back to game *******************/
                                    KNPlatformListener.PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    if(cb != null) cb.finishLogin(uid, nickname, sessionId);
                                    LYPlatformAnalytics.onUserRegister(activity, uid);

                                    //data report
                                    if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> onRegisterMap = new HashMap<>();
                                        onRegisterMap.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onRegister(onRegisterMap);
                                    }

                                    LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                                    LYPlatformAnalytics.onEvent(activity, "register_by_account", null);

                                    // The stored activity and handler are released only after
                                    // verification succeeds; after an error code they are kept for
                                    // another resend.
                                    SignUpController.this.activity = null;
                                    SignUpController.this.handler = null;
                                } else {
                                    if(TextUtils.isEmpty(status.optString("msg"))){
                                        CommonDialog.onErrorCode(activity, "");
                                    }else{
                                        CommonDialog.onErrorCode(activity, status.optString("msg"));
                                    }
                                }
                                return;
                            }
                        }
                        // Reached only when the reply lacks the "status" object or its "error" or
                        // "msg" key.
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener
        );
        queue.add(request);
    }

    /**
     * Repeats phoneSignUp with the activity, handler and phone stored by the most recent call,
     * which re-sends the show-progress message and requests a new code for the same number.
     */
    public void resend() {
        phoneSignUp(activity, handler, phoneNumber);
    }
}
