/*
 * Builds the URL that registers a device token: toUrl appends the add_token route and toPath.
 * toPath first computes the signature with calcSig, then appends pack() and the registerid
 * segment. registerId is the only field this class adds, and it must be set before toUrl is
 * called.
 */
package com.ixnovio.platform.gcm;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GCMTokenRequestModel extends BaseRequestModel 
{
	private String registerId;
	
	public String getRegisterId() {
		return registerId;
	}
	
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}
	
	/**
	 * Same braced MD5 layout as the push update signature, but with "add_token" as the hashed
	 * action and no token field at the end.
	 */
	private void calcSig()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}")
		.append("{").append(getImei()).append("}")
		.append("{").append(getMac()).append("}")
		.append("{").append(getAppid()).append("}")
		.append("{").append(VariableManager.getInstance().getAppKey()).append("}")
		.append("{").append(SigHelper.MD5("add_token".getBytes())).append("}")
		.append("{").append(getNounce()).append("}");
		String s = SigHelper.MD5(sb.toString().getBytes());
		setSig(s);
	}
	
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/registerid/").append(getRegisterId());
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		// "add_token" here matches the action string hashed in calcSig.
		urlBuilder.append(Constants.PF_DOMAIN).append("/sys/device/").append("add_token").append(toPath());
		return urlBuilder.toString();
	}
}
