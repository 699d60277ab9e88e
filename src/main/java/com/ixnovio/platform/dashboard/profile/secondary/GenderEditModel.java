/*
 * Builds the URL for a sex-reset request. toUrl joins the domain, the "/user/conf/reset_sex" route
 * and a path. toPath first signs the request with calcSig, then appends the inherited pack()
 * output and the uid and sex segments. Set uid, token and sex before calling toUrl, or the path
 * and signature carry "null" or 0.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GenderEditModel extends BaseRequestModel {
	private String uid;
	private String token;
	private int sex;

	/**
	 * Wraps each value in braces and hashes the joined string with MD5. The action name is hashed
	 * on its own first, and a null token is appended as the text "null".
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getImsi());
		sb.append("}{");
		sb.append(getImei());
		sb.append("}{");
		sb.append(getMac());
		sb.append("}{");
		sb.append(getAppid());
		sb.append("}");
		sb.append("{");
		sb.append(VariableManager.getInstance().getAppKey());
		sb.append("}");
		sb.append("{");
		sb.append(SigHelper.MD5("reset_sex".getBytes()));
		sb.append("}");
		sb.append("{");
		sb.append(getNounce());
		sb.append("}");
		sb.append("{");
		sb.append(getToken());
		sb.append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The signature is stored with setSig here, before pack() runs, so this call stays first.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack());
		sb.append("/uid/");
		sb.append(this.uid);
		sb.append("/sex/");
		sb.append(this.sex);
		return sb.toString();
	}

	public int getSex() {
		return this.sex;
	}

	public String getToken() {
		return this.token;
	}

	public String getUid() {
		return uid;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/user/conf/");
		sb.append("reset_sex");
		sb.append(this.toPath());
		return sb.toString();
	}
}
