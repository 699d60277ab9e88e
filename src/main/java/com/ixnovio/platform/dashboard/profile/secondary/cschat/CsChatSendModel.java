/*
 * Builds the signed request URL for the service-chat send_msg call, the same way as the get_msg
 * request: toUrl calls toPath, which signs the fields with calcSig and then appends the uid and
 * the signature after pack().
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CsChatSendModel extends BaseRequestModel {
	private String uid;
	private String msg;
	private String token;
	
	/**
	 * The signed string differs from the get_msg request only in hashing "send_msg", so the
	 * signature is tied to this action.
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(getImsi());
		sb.append("}");
		sb.append("{");
		sb.append(getImei());
		sb.append("}");
		sb.append("{");
		sb.append(getMac());
		sb.append("}");
		sb.append("{");
		sb.append(getAppid());
		sb.append("}");
		sb.append("{");
		sb.append(VariableManager.getInstance().getAppKey());
		sb.append("}");
		sb.append("{");
		StringBuilder fd = new StringBuilder();
		String desReturnBytes = null;
		desReturnBytes = SigHelper.MD5("send_msg".getBytes());
		fd.append(desReturnBytes);
		
		sb.append(fd.toString());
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
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(uid);
		sb.append("/sig/").append(getSig());
		return pack() + sb.toString();
	}
	
	public String getMsg() {
		return msg;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * uid and token must be set before this call, since calcSig and toPath read them here.
	 */
	public String toUrl() {
		StringBuilder sb = new StringBuilder(com.ixnovio.platform.helper.Constants.PF_DOMAIN);
		sb.append("/sys/cs/").append("send_msg").append(toPath());
		return sb.toString();
	}
}
