/*
 * Builds the signed URL for a login that sends only the shared device fields. toPath signs the
 * device fields, the app key, the hashed action name and the nonce, stores the signature, and then
 * returns pack(), so calcSig must stay ahead of pack().
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class EasyLoginModel extends BaseRequestModel {
    public EasyLoginModel() {
    }

    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("easy_lg".getBytes())).append("}{")
                .append(this.getNounce()).append("}");

        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    private String toPath() {
        calcSig();
        return this.pack();
    }

    /**
     * The action name in the URL must match the one hashed in calcSig.
     */
    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/elg/" + "easy_lg" + toPath();
    }
}
