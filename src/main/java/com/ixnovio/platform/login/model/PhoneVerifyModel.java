/*
 * Builds the signed URL that checks a phone sign-up code and sets the password. toPath runs
 * calcSig, which signs the shared fields, the app key, the hashed action name and the nonce, then
 * the phone, the code and the MD5 of the tagged password. It stores the signature, then appends
 * pack() with the phone, password hash and code. All three setters should run before toUrl.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class PhoneVerifyModel extends BaseRequestModel {

    private String phone;
    private String verifyCode;
    private String password;

    public PhoneVerifyModel() {

    }

    /**
     * Adds a fixed prefix. A null password gives the prefix followed by "null", and the hash of
     * that string is what gets signed and sent.
     */
    public String getPassword() {
        return "kick9:" + this.password;
    }

    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/reg/" + "phone_verify" + toPath();
    }

    /**
     * phone and vcode are sent unencoded. pwd is the MD5 of the tagged password, the same value
     * that calcSig signs.
     */
    private String toPath() {
        calcSig();
        final StringBuilder sb = new StringBuilder();
        return this.pack()
                + sb.append("/phone/").append(this.phone).append("/pwd/")
                .append(SigHelper.MD5(this.getPassword().getBytes())).append("/vcode/")
                .append(verifyCode);
    }

    /**
     * Signs phone, code and password hash in that order after the shared fields. Reordering them
     * changes the signature.
     */
    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("phone_verify".getBytes())).append("}{")
                .append(this.getNounce()).append("}{")
                .append(this.phone).append("}{")
                .append(this.verifyCode).append("}{")
                .append(SigHelper.MD5(this.getPassword().getBytes()))
                .append("}");

        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    public String getPhone() {
        return phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
