/*
 * Builds the signed GET URL that resets a password: the login domain, "/api/pwd/reset_pwd", the
 * packed base parameters, then the verification code, the hashed password and the encoded username
 * as path segments. The password is never sent raw; both the path and the signature use the MD5 of
 * getPassword's prefixed form.
 */
package com.ixnovio.platform.login.forget;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ResetPasswordModel extends BaseRequestModel {

	private String vcode, password, username;

	public String getPassword() {
		// Adds a fixed prefix to the stored password, and every hash of the password is taken over
		// this prefixed string.
		return "kick9:"+password;
	}

	public String getUsername() {
		return username;
	}

	public String getVcode() {
		return vcode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String toUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_LOGIN_DOMAIN).append("/api/pwd/")
				.append("reset_pwd").append(toPath());

		return builder.toString();
	}

	@SuppressWarnings("static-access")
	private void calcSig() {
		/**
		 * "imsi"=>"{".$imsi."}{".$imei."}{".$mac."}{".$appid."}{".$key."}{".md5("reset_pwd" )."}{".$nonce."}{".md5( $pwd)."}"
		 */
		StringBuilder builder = new StringBuilder();
		builder.append("{").append(getImsi()).append("}");
		builder.append("{").append(getImei()).append("}");
		builder.append("{").append(getMac()).append("}");
		builder.append("{").append(getAppid()).append("}");
		builder.append("{").append(VariableManager.getInstance().getAppKey())
				.append("}");
		builder.append("{").append(SigHelper.MD5("reset_pwd".getBytes()))
				.append("}");
		builder.append("{").append(getNounce()).append("}");
		// Same field order as the verify-code signature, with an eighth field holding the MD5 of
		// the prefixed password.
		builder.append("{").append(SigHelper.MD5(getPassword().getBytes()))
				.append("}");
		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder builder = new StringBuilder();
		// The code goes in as given while the username is Uri-encoded; the password appears only
		// as the MD5 of its prefixed form.
		builder.append(pack()).append("/vcode/").append(vcode).append("/pwd/")
				.append(SigHelper.MD5(getPassword().getBytes()))
				.append("/uname/").append(Uri.encode(username));
		return builder.toString();
	}

}
