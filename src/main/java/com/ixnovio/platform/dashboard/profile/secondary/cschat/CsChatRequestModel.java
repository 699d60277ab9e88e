/*
 * Builds the signed request URL for the service-chat get_msg call. toUrl calls toPath, which first
 * runs calcSig to sign the device and app fields, the MD5 of the action name, the nonce and the
 * token, then appends the uid and that signature after the base class's pack() output. uid and
 * token must be set before toUrl, because both are read at that moment.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.HashMap;

public class CsChatRequestModel extends BaseRequestModel {
	private String uid;
	private int limit;
	private long timestamp;
	private String token;
	private HashMap<String, String> hashMap;
	
	/**
	 * Each field is wrapped in braces and concatenated in a fixed order; the MD5 of the whole
	 * string becomes the signature, so changing any field, brace or the order changes it.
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
		desReturnBytes = SigHelper.MD5("get_msg".getBytes());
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
	
	public HashMap<String, String> getHashMap() {
		return hashMap;
	}
	
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Returns the endpoint alone, without the packed parameters, uid and signature that toUrl
	 * adds.
	 */
	public String getPath() {
		StringBuilder sb = new StringBuilder(Constants.PF_DOMAIN);
		sb.append("/sys/cs/");
		sb.append("get_msg");
		return sb.toString();
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
	}
	
	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String toUrl() {
		StringBuilder sb = new StringBuilder(Constants.PF_DOMAIN);
		sb.append("/sys/cs/").append("get_msg").append(toPath());
		return sb.toString();
	}
}
