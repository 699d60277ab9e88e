/*
 * Builds the signed sign-up URL for a phone number. toPath signs the shared device fields, the app
 * key, the hashed action name, the nonce and the phone, stores the signature, and then appends
 * pack() and the raw /phone/ segment.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class PhoneSignUpModel extends BaseRequestModel {

    private String phone;

    public PhoneSignUpModel() {
    }

    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/reg/" + "phone_reg" + toPath();
    }

    /**
     * calcSig must come before pack(), which reads the stored signature.
     */
    private String toPath() {
        calcSig();
        final StringBuilder sb = new StringBuilder();
        return this.pack()
                + sb.append("/phone/").append(this.phone);
    }

    /**
     * The phone goes into the signature as it is, with no encoding, just as toPath sends it.
     */
    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("phone_reg".getBytes())).append("}{")
                .append(this.getNounce()).append("}{")
                .append(this.phone).append("}");

        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
