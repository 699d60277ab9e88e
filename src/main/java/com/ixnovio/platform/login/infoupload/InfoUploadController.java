/*
 * Holds the state of one profile-info upload in a single shared instance: the request model, the
 * pending avatar file, and the ImageView, size and listener that receive a new avatar. editAvatar
 * records the target and clears any earlier file, then opens an image-source chooser; setFile
 * stores the file to send, and updateAvatar shows the new bitmap and hands the file to the
 * listener. uploadUserInfo copies device data and the model's gender, avatar URL and nickname into
 * a fresh model, adds the stored token and user id, and queues a signed multipart request.
 * setModel must run before uploadUserInfo, because uploadUserInfo reads model directly.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class InfoUploadController {

    private static final String TAG = "InfoUploadController";
    /**
     * Created on first use inside getInstance; every caller then shares its fields, including the
     * pending file and the model.
     */
    private static InfoUploadController instance;
    private Handler handler;
    private InfoUploadModel model;
    /**
     * The target view, size and listener are set by editAvatar and read by updateAvatar.
     */
    private ImageView view;
    private int size;
    /**
     * The avatar file waiting to be uploaded; while it is null, uploadUserInfo attaches no file.
     */
    private File body;
    private AvatarUpdateListener listener;

    public interface AvatarUpdateListener {
        public void onAvatarUpdate(File file);
    }

    private InfoUploadController() {
    }

    /**
     * The whole check-and-create step holds the class lock, so two threads calling at once still
     * get the same instance.
     */
    public static InfoUploadController getInstance() {
        synchronized (InfoUploadController.class) {
            if (instance == null) {
                instance = new InfoUploadController();
            }
            return instance;
        }
    }

    public void editAvatar(Activity context, ImageView view, int size,
            boolean needCrop, AvatarUpdateListener listener) {
        this.view = view;
        this.size = size;
        this.listener = listener;
        // Dropping any earlier file here keeps a picture from an unfinished edit out of the next
        // upload.
        body = null;
        UploadAvatarHelper.getInstance().popImageSourceChooser(context, needCrop);
    }

    public File getFile() {
        return body;
    }

    public Handler getHandler() {
        return handler;
    }

    public InfoUploadModel getModel() {
        return model;
    }

    public void setFile(File body2) {
        this.body = body2;
    }

    public void setHandler(Handler handler2) {
        this.handler = handler2;
    }

    /**
     * The device and app fields are overwritten from the platform singleton before the model is
     * stored, so values the caller set for them are replaced.
     */
    public void setModel(InfoUploadModel model2) {
        model2.setImei(KNPlatform.getInstance().getDeviceId());
        model2.setImsi(KNPlatform.getInstance().getIMSI());
        model2.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model2.setMac(KNPlatform.getInstance().getMacAddress());
        model2.setOsVer(KNPlatform.getInstance().getOsver());
        model2.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model2.setAppid(KNPlatform.getInstance().getAppId());
        model2.setChcode(KNPlatform.getInstance().getChcode());
        model2.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model2.setDevicename(KNPlatform.getInstance().getDeviceName());
        model = model2;
    }

    /**
     * The drawable's bounds are set to a size-by-size square, the size passed to editAvatar.
     */
    public void updateAvatar(Bitmap bitmap) {
        if (view != null && bitmap != null) {
            BitmapDrawable image = new BitmapDrawable(bitmap);
            image.setBounds(0, 0, size, size);
            view.setImageDrawable(image);
        }

        // The file is handed over and body cleared only when both bitmap and listener are
        // non-null; if the listener is null, body stays set and goes out with the next
        // uploadUserInfo.
        if (bitmap != null && listener != null) {
            listener.onAvatarUpdate(body);
            LYPlatformAnalytics
                    .onEvent(KNPlatform.getInstance().getRootActivity(), "update_avatar", null);
            body = null;
        }
    }

    /**
     * 发送修改用户信息请求
     * 
     * @param isUpdateAvatar 是否仅修改头像
     */
    public void uploadUserInfo(final Activity context, final Handler handler,
            final boolean isUpdateAvatar) {
        // 设置初始化Model
        InfoUploadModel model1 = new InfoUploadModel();
        // A fresh model is built on each call and filled with the same device fields that setModel
        // writes.
        model1.setImei(KNPlatform.getInstance().getDeviceId());
        model1.setImsi(KNPlatform.getInstance().getIMSI());
        model1.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model1.setMac(KNPlatform.getInstance().getMacAddress());
        model1.setOsVer(KNPlatform.getInstance().getOsver());
        model1.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model1.setAppid(KNPlatform.getInstance().getAppId());
        model1.setChcode(KNPlatform.getInstance().getChcode());
        model1.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model1.setDevicename(KNPlatform.getInstance().getDeviceName());

        // 设置上传信息
        model1.setGender(model.getGender());
        model1.setAvatarUrl(model.getAvatarUrl());
        model1.setNickname(model.getNickname());

        // Token and user id default to an empty string when absent from preferences. They are
        // written into model, so later getModel readers see them, and into model1, whose URL
        // signature includes the token.
        String token = PreferenceUtils.loadString(context, "login_token", "");
        model.setToken(token);
        model1.setToken(model.getToken());

        String userid = PreferenceUtils.loadString(context, "user_id", "");
        model.setUserid(userid);
        model1.setUserid(model.getUserid());

        // toUrl1 recomputes the signature on every call, so this logged URL and the request URL
        // below are built separately.
        KLog.d(TAG, model1.toUrl1());
        RequestQueue mQueue = SharedRequestQueue.get(context.getApplicationContext());

        Response.Listener<JSONObject> r = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.d("set", response.toString());
                // For a full update, a reply lacking either "error" or "msg" shows the
                // server-error dialog.
                if (!isUpdateAvatar) {
                    // 非仅修改头像
                    if (response.has("error") &&
                            response.has("msg")) {
                        // Code 0 stores the returned thumb and welcome message in preferences.
                        // Codes 1 to 4 do nothing, and any other code shows the "msg" text in the
                        // error dialog.
                        switch (response.optInt("error")) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        case 0:
                            if (response.has("thumb")) {
                                String userThumb = response.optString("thumb");
                                PreferenceUtils.saveString(context,
                                        "thumb", userThumb);
                            }
                            if (response.has("wel_msg")) {
                                String message = response.optString("wel_msg");
                                PreferenceUtils.saveString(context,
                                        "message",
                                        message);
                            }
                            break;
                        default:
                            String msg = TextUtils.isEmpty(response.optString("msg")) ? ""
                                    : response.optString("msg");
                            CommonDialog.onErrorCode(context, msg);
                            break;

                        }
                    } else {
                        CommonDialog.onServerError(context);
                    }
                } else {
                    // 仅修改头像
                    if (response.has("error") &&
                            response.has("msg")) {
                        // For an avatar-only update, 0 stores the thumb and every other code,
                        // including 1 to 4, shows the error dialog; a reply missing "error" or
                        // "msg" is ignored.
                        switch (response.optInt("error")) {
                        case 0:
                            if (response.has("thumb")) {
                                String userThumb = response.optString("thumb");
                                PreferenceUtils.saveString(context,
                                        "thumb",
                                        userThumb);
                            }
                            break;
                        default:
                            CommonDialog.onErrorCode(
                                    context,
                                    TextUtils.isEmpty(response
                                            .optString("msg")) ? ""
                                            : response
                                                    .optString("msg"));
                            break;

                        }
                    }
                }
            }
        };
        // Called for failures Volley reports in place of a response; shows the request-error
        // dialog.
        Response.ErrorListener e = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonDialog.onRequsetError(context);
                error.printStackTrace();
            }
        };

        // Form fields are sent only for a full update: the URI-encoded nickname, and "sex" as the
        // gender ordinal (OTHER 0, MALE 1, FEMALE 2). An avatar-only update passes null params.
        HashMap<String, String> params = null;
        if (!isUpdateAvatar) {
            params = new HashMap<String, String>();
            params.put("nickname",
                    Uri.encode(model.getNickname(), "UTF-8"));
            params.put("sex", String.valueOf(model.getGender().ordinal()));
        }

        // The file array holds the single pending avatar, or stays null so the request carries no
        // file part.
        File[] files = null;
        if (body != null) {
            KLog.i("set", "file not null");
            files = new File[] {
                body
            };
        }
        MultipartRequest multipartRequest = new MultipartRequest(
                model1.toUrl1(),
                r,
                e,
                files,
                params);
        // The request runs asynchronously, and r or e is called later with the outcome.
        mQueue.add(multipartRequest);
    }
}
