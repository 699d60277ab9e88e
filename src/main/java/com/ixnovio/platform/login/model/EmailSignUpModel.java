/*
 * Builds the signed sign-up URL for an email address and password. toPath runs calcSig, which
 * signs the shared device fields, the app key, the hashed action name, the nonce, the encoded
 * email and the MD5 of the tagged password. It stores the signature and then appends pack() with
 * the /email/ and /pwd/ segments.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

public class EmailSignUpModel extends BaseRequestModel {
    private String email;
    private String password;

    public EmailSignUpModel() {
    }

    public String getEmail() {
        return email;
    }

    /**
     * The email is encoded and the password is hashed before signing, so the signed values match
     * the ones toPath sends.
     */
    private void calcSig() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{").append(this.getImsi()).append("}{")
                .append(this.getImei()).append("}{")
                .append(this.getMac()).append("}{")
                .append(this.getAppid()).append("}{")
                .append(VariableManager.getInstance().getAppKey()).append("}{")
                .append(SigHelper.MD5("email_reg".getBytes())).append("}{")
                .append(this.getNounce()).append("}{")
                .append(Uri.encode(this.email)).append("}{")
                .append(SigHelper.MD5(this.getPassword().getBytes()))
                .append("}");

        final String sig = SigHelper.MD5(sb.toString().getBytes());
        this.setSig(sig);
    }

    private String toPath() {
        calcSig();
        final StringBuilder sb = new StringBuilder();
        // The second argument to Uri.encode lists extra characters to leave unencoded. Every one
        // of them is already left alone, so the email sent equals the form signed in calcSig.
        return this.pack()
                + sb.append("/email/").append(Uri.encode(email, "UTF-8"))
                .append("/pwd/").append(SigHelper.MD5(this.getPassword().getBytes()));

    }

    /**
     * Adds a fixed prefix. The /pwd/ hash and the signed hash both come from this value.
     */
    public String getPassword() {
        return "kick9:" + this.password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String toUrl() {
        return Constants.PF_LOGIN_DOMAIN + "/api/reg/" + "email_reg" + toPath();
    }
}
