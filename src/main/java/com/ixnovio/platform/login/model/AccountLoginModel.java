/*
 * Builds the signed request URL for a login with a username and password. toUrl calls toPath,
 * which first runs calcSig and stores the signature with setSig, then appends pack() and the user
 * segments. The signature covers the device fields, the app key, the hashed action name, the
 * nonce, the encoded username and the hashed tagged password. Set the username and password before
 * calling toUrl, because nothing is read until then.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class AccountLoginModel extends BaseRequestModel{
    private String username;
    private String password;

    public AccountLoginModel() {}

    /**
     * The action name hashed here must be the same one toUrl puts in the path. The password hash
     * comes from getPassword, so it includes the prefix and equals the value sent in the /pwd/
     * segment.
     */
    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("lg_np".getBytes())).append("}{")
                .append(this.getNounce()).append("}{")
                .append(Uri.encode(this.username)).append("}{")
                .append(SigHelper.MD5(this.getPassword().getBytes()))
                .append("}");
        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    /**
     * calcSig must run first, because pack() reads getSig. The nonce is cached, so the signature
     * and pack() use the same one and the server sees the signed nonce.
     */
    private String toPath() {
        calcSig();
        final StringBuilder sb = new StringBuilder();
        return this.pack()
                + sb.append("/uname/").append(Uri.encode(username))
                .append("/pwd/").append(SigHelper.MD5(this.getPassword().getBytes()));

    }

    /**
     * Returns the raw password behind a fixed prefix. A null password gives the prefix followed by
     * "null".
     */
    public String getPassword() {
        return "kick9:" + this.password;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/lg/" + "lg_np" + toPath();
    }
}
