/*
 * Request model for the profile upload, built on a shared base model that supplies device fields,
 * the nonce, the signature and pack(). toUrl1 builds the endpoint URL: it signs the device fields,
 * app key, a hash of the action name, the nonce and the token, then appends the base's packed path
 * and the user id. The token must be set before toUrl1, because it is part of the signature.
 */
package com.ixnovio.platform.login.infoupload;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class InfoUploadModel extends BaseRequestModel {
    /**
     * Ordinal order matters: the controller sends the ordinal as "sex", and the view's radio ids 1
     * and 2 map to MALE and FEMALE, so reordering changes the values sent.
     */
    public static enum GENDER {
        OTHER,
        MALE,
        FEMALE
    }

    private String nickname;
    private GENDER gender;
    private String token;
    private String userid;
    private String avatarUrl;

    // 签名以uploadInfoPath
    private void calcSig1() {
        // Each value is wrapped in braces in a fixed order, and the MD5 of the joined string
        // becomes the signature. A null field is appended as the text "null", and changing the
        // order or any value changes the signature.
        StringBuilder toSig = new StringBuilder();
        toSig.append("{");
        toSig.append(getImsi());
        toSig.append("}");
        toSig.append("{");
        toSig.append(getImei());
        toSig.append("}");
        toSig.append("{");
        toSig.append(getMac());
        toSig.append("}");
        toSig.append("{");
        toSig.append(getAppid());
        toSig.append("}");
        toSig.append("{");
        toSig.append(VariableManager.getInstance().getAppKey());
        toSig.append("}");
        toSig.append("{");
        toSig.append(SigHelper.MD5("upload".getBytes()));
        toSig.append("}");
        toSig.append("{");
        toSig.append(getNounce());
        toSig.append("}");
        toSig.append("{");
        toSig.append(getToken());
        toSig.append("}");
        setSig(SigHelper.MD5(toSig.toString().getBytes()));
    }

    /**
     * Sets the signature first and then calls pack(), then appends "/uid/" and the user id, which
     * is the text "null" if unset.
     */
    private String toPath1() {
        calcSig1();
        StringBuilder builder = new StringBuilder();
        builder.append(pack());
        builder.append("/uid/");
        builder.append(getUserid());
        return builder.toString();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public GENDER getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public void setAvatarUrl(String avatarUrl2) {
        this.avatarUrl = avatarUrl2;
    }

    public void setGender(GENDER gender2) {
        this.gender = gender2;
    }

    public void setNickname(String nickname2) {
        this.nickname = nickname2;
    }

    public void setToken(String token2) {
        this.token = token2;
    }

    public void setUserid(String userid2) {
        this.userid = userid2;
    }

    /**
     * Yields PF_DOMAIN + "/user/info_upload/upload" + the packed path + "/uid/" + user id, and
     * recomputes the signature on each call.
     */
    public String toUrl1() {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.PF_DOMAIN);
        builder.append("/user/info_upload/");
        builder.append("upload");
        builder.append(this.toPath1());
        return builder.toString();
    }

}
