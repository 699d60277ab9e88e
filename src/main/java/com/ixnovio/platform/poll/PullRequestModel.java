/*
 * Request model for the poll call. It adds the uid and login token to the base parameters, signs
 * them, and renders the request URL. toUrl calls toPath, which runs calcSig before pack, so the
 * signature is set before the parameters are serialised.
 */
package com.ixnovio.platform.poll;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PullRequestModel extends BaseRequestModel{
	
	private String token;
	private String uid;
	
	/**
	 * The signature is the MD5 of brace-wrapped values in a fixed order, including the MD5 of
	 * "get". The uid is not part of it, while the token is.
	 */
	private void calcSig(){
		String raw = 
				"{" + this.getImsi() + "}" +
				"{" + this.getImei() + "}" + 
				"{" + this.getMac() + "}" + 
				"{" + this.getAppid() + "}" + 
				"{" + VariableManager.getInstance().getAppKey() + "}" + 
				"{" + SigHelper.MD5("get".getBytes()) + "}" + 
				"{" + this.getNounce() + "}" + 
				"{" + this.getToken() + "}";
		String rel = SigHelper.MD5(raw.getBytes());
		this.setSig(rel);
	}
	
	private String toPath(){
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack()).append("/uid/").append(uid);
		return sb.toString();
	}
	
	/**
	 * Returns only the endpoint, without the signed parameter suffix that toUrl appends.
	 */
	public String getPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN).append("/sys/data/").append("get");
		return sb.toString();
	}

	public String toUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN).append("/sys/data/").append("get").append(toPath());
		return sb.toString();
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
