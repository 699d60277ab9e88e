/*
 * Builds the signed logout URL for a user. toPath runs calcSig, which signs the shared device
 * fields, the app key, the hashed action name, the nonce and the login token, and stores the
 * result. It then appends pack() and a /uid/ segment.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class LogoutModel extends BaseRequestModel {

    private String uid;
    private String loginToken;

    public LogoutModel() {

    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The login token enters the signature but not the path; only uid is sent. A null token is
     * signed as "null".
     */
    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("logout".getBytes())).append("}{")
                .append(this.getNounce()).append("}{")
                .append(this.loginToken)
                .append("}");

        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    /**
     * calcSig runs first so that pack() finds the signature it writes under /sig/.
     */
    private String toPath() {
        calcSig();
        final StringBuilder sb = new StringBuilder();
        return this.pack()
                + sb.append("/uid/").append(this.uid);
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/lg/" + "logout" + toPath();
    }
}
