/*
 * Builds the request URL for the "lg" API. toUrl joins the login domain, a fixed route and the
 * path that toPath derives from params. setParams must be called first with a map holding "puid",
 * because calcSig reads that entry. toPath runs calcSig before pack(), so the signature is stored
 * through setSig before the packed prefix is produced.
 */
package com.ixnovio.platform.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

import java.util.HashMap;

public class ChannelRequestModel extends InfoUploadModel {

    // sig source: {imsi}{imei}{mac}{appid}{appkey}{md5 of "lg"}{nounce}{puid}
    private HashMap<String, Object> params;

    /**
     * A params map without "puid" throws NullPointerException here. The puid is passed through
     * Uri.encode before it is hashed, so the signature covers the same encoded form that toPath
     * later appends.
     */
    private void calcSig() {
        StringBuilder builder = new StringBuilder("{");
        builder.append(getImsi());
        builder.append("}{");
        builder.append(getImei());

        builder.append("}{");
        builder.append(getMac());
        builder.append("}{");
        builder.append(getAppid());
        builder.append("}{");
        builder.append(VariableManager.getInstance().getAppKey());
        builder.append("}{");
        builder.append(SigHelper.MD5("lg".getBytes()));
        builder.append("}{");
        builder.append(getNounce());
        builder.append("}{");
        String uid = Uri.encode(params.get("puid").toString(), "UTF-8");
        builder.append(uid);
        builder.append("}");
        String source = builder.toString();
        setSig(SigHelper.MD5(source.getBytes()));
    }

    private String toPath() {
        calcSig();
        StringBuilder builder = new StringBuilder("/pid/");
        builder.append(new Channel().getPid());
        // Segments follow HashMap iteration order, not insertion order. "handler" and "activity"
        // are skipped, which are the keys Kick9ChannelManager.logout puts in its map. Values whose
        // text is empty are dropped, and a null value throws. Example: params {puid: "42"} gives
        // "/pid/1101000041/puid/42".
        for (String key : params.keySet()) {
            if (key.equals("handler") || key.equals("activity")) {
                continue;
            }
            String value = params.get(key).toString();
            if (!TextUtils.isEmpty(value)) {
                builder.append("/" + key + "/").append(Uri.encode(value, "UTF-8"));
            }
        }
        // The output of pack() comes first and the pid path follows it.
        return pack() + builder.toString();
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String toUrl() {
        StringBuilder url = new StringBuilder(Constants.PF_LOGIN_DOMAIN);
        url.append("/api/plg/");
        url.append("lg");

        url.append(toPath());
        return url.toString();
    }
}
