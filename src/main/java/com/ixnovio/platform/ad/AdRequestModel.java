/*
 * Builds the request URL for fetching ads. toUrl joins Constants.PF_DOMAIN, the "/xpromo/xp/get"
 * path, the text produced by the inherited pack() and a trailing "/uid/" segment. toPath computes
 * the signature and stores it with setSig before calling pack(), so the token and uid must be set
 * before toUrl.
 */
package com.ixnovio.platform.ad;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * AD requester<br>
 */
public class AdRequestModel extends BaseRequestModel {
    private String token;
    private String uid;
    
    // md5 of {imsi}{imei}{mac}{appid}{appkey}{md5("get")}{nonce}{token}
    private void calcSig() {
        // Every field is wrapped in braces and appended in a fixed order, so changing the order or
        // the braces changes the digest; a null token is appended as the text "null".
        String value = "{" + getImsi() + "}{"
                + getImei() + "}{"
                + getMac() + "}{"
                + getAppid() + "}{"
                + VariableManager.getInstance().getAppKey() + "}{"
                + SigHelper.MD5("get".getBytes()) + "}{"
                + getNounce() + "}{"
                + getToken() + "}";
        this.setSig(SigHelper.MD5(value.getBytes()));
    }
    
    private String toPath() {
        // calcSig runs first so the sig is set before pack() is called.
        calcSig();
        StringBuilder param = new StringBuilder();
        // The uid is appended after the packed parameters and is not part of the signature.
        param.append("/uid/").append(getUid());
        return pack() + param.toString();
    }
    
    public String getToken() {
        return token;
    }
    
    public String getUid() {
        return uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public String toUrl() {
        StringBuilder b = new StringBuilder();
        b.append(Constants.PF_DOMAIN);
        b.append("/xpromo/xp/").append("get");
        b.append(toPath());
        return b.toString();
    }
    
}
