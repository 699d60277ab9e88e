/*
 * Builds the signed URL that binds an email and password to a user account on the login domain.
 * toUrl writes the login domain and the bind route, then calls toPath. toPath signs with calcSig,
 * appends the packed base parameters and adds the uid, the encoded email and a hash of the
 * password. The plain password never appears in the URL; only the MD5 of the prefixed value from
 * getPassword does.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class AccountBindEditModel extends BaseRequestModel {
	private String token;
	private String uid;
	private String email;
	private String password;

	/**
	 * The action hashed here is "bind_user", which matches the last route segment in toUrl. The
	 * signed string is IMSI, IMEI, MAC, app id, app key, that hash, nonce and token, each in
	 * braces, and its MD5 becomes the sig.
	 */
	private void calcSig() {
		StringBuilder builder = new StringBuilder();

		builder.append("{");
		builder.append(getImsi());
		builder.append("}");
		builder.append("{");
		builder.append(getImei());
		builder.append("}");
		builder.append("{");
		builder.append(getMac());
		builder.append("}");
		builder.append("{");
		builder.append(getAppid());
		builder.append("}");
		builder.append("{");
		builder.append(VariableManager.getInstance().getAppKey());
		builder.append("}");
		builder.append("{");
		builder.append(SigHelper.MD5("bind_user".getBytes()));
		builder.append("}");
		builder.append("{");
		builder.append(getNounce());
		builder.append("}");
		builder.append("{");
		builder.append(getToken());
		builder.append("}");

		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns the stored password behind a fixed prefix. If no password was set, the result is the
	 * prefix followed by "null".
	 */
	public String getPassword() {
		return "kick9:" + password;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private String toPath() {
		calcSig();
		StringBuilder builder = new StringBuilder();
		builder.append(pack());
		builder.append("/uid/");
		builder.append(uid);
		builder.append("/email/");
		// Uri.encode escapes characters outside its unreserved set, so an '@' in the address
		// becomes %40 and cannot break the path.
		builder.append(Uri.encode(email, "UTF-8"));
		builder.append("/pwd/");
		// The hash is taken over the prefixed value from getPassword, not over the raw password.
		builder.append(SigHelper.MD5(getPassword().getBytes()));
		return builder.toString();
	}

	@Override
	public String toUrl() {
		StringBuilder builder = new StringBuilder();

		builder.append(Constants.PF_LOGIN_DOMAIN);
		builder.append("/api/bind/");
		builder.append("bind_user");
		builder.append(toPath());
		return builder.toString();
	}
}
