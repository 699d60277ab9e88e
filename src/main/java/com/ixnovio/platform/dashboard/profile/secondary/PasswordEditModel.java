/*
 * Request model for the password change call. On top of the base request fields it holds the user
 * id, old and new passwords and token, signs them, and renders the call as one URL whose path
 * carries the uid and both passwords in hashed form.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PasswordEditModel extends BaseRequestModel {

	private String uid;
	private String pwd;
	private String new_pwd;
	
	private String token;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Returns the stored value behind a fixed prefix, as does getNew_pwd; toPath hashes this
	 * prefixed form, so the raw password text never goes into the URL.
	 */
	public String getPwd() {
		return "kick9:" + pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNew_pwd() {
		return "kick9:" + new_pwd;
	}

	public void setNew_pwd(String new_pwd) {
		this.new_pwd = new_pwd;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * The signature input is eight brace-wrapped values in fixed order: imsi, imei, mac, appid,
	 * app key, MD5 of the action name, nounce and token. Its MD5 becomes sig, so changing the
	 * order or the action string changes every sig.
	 */
	private void calcSig() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("{").append(getImsi()).append("}")
			.append("{").append(getImei()).append("}")
			.append("{").append(getMac()).append("}")
			.append("{").append(getAppid()).append("}")
			.append("{").append(VariableManager.getInstance().getAppKey()).append("}")
			.append("{").append(SigHelper.MD5("reset_pwd".getBytes())).append("}")
			.append("{").append(getNounce()).append("}")
			.append("{").append(getToken()).append("}");
		
		setSig(SigHelper.MD5(sb.toString().getBytes()));
		
	}
	
	/**
	 * calcSig runs before pack(), so setSig has already been called when the base fields are
	 * packed; the token is signed but not appended here.
	 */
	private String toPath() {
		
		calcSig();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/pwd/").append(SigHelper.MD5(getPwd().getBytes()))
		.append("/new_pwd/").append(SigHelper.MD5(getNew_pwd().getBytes()));
			
		return sb.toString();
	}
	
	public String toUrl() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN).append("/user/conf/").append("reset_pwd")
				.append(toPath());
		
		return sb.toString();
	}
}
