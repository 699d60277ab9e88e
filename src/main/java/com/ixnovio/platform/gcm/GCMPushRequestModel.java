/*
 * Builds the URL that updates a user's push registration. toUrl appends the push update route and
 * then toPath. toPath first computes the signature with calcSig, then appends pack() and the
 * appid, uid and registerid segments. The signature is an MD5 over braced device fields, appid,
 * app key, the MD5 of the action name, nonce and token. Every setter must be called before toUrl,
 * because all values are read when the URL is built.
 */
package com.ixnovio.platform.gcm;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GCMPushRequestModel extends BaseRequestModel 
{
	private String registerId;
	private String userId;
	private String appid;
	private String token;
	
	@Override
	public String getAppid() {
		return appid;
	}

	public String getRegisterId() {
		return registerId;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	@Override
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	/**
	 * Each value is wrapped in braces in a fixed order; a null field is appended as "null" by
	 * StringBuilder, and changing any field or the order changes the digest.
	 */
	private void calcSig()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}")
		.append("{").append(getImei()).append("}")
		.append("{").append(getMac()).append("}")
		.append("{").append(getAppid()).append("}")
		.append("{").append(VariableManager.getInstance().getAppKey()).append("}")
		.append("{").append(SigHelper.MD5("update".getBytes())).append("}")
		.append("{").append(getNounce()).append("}").append("{").append(getToken()).append("}");
		String s = SigHelper.MD5(sb.toString().getBytes());
		setSig(s);
	}
	
	private String toPath() {
		// Runs before pack() so that setSig has already been called when the packed parameters are
		// appended.
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack())
		.append("/appid/").append(getAppid())
		.append("/uid/").append(userId)
		.append("/registerid/").append(getRegisterId());
		
		return sb.toString();
	}
	
	public String toUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		// The route segment "update" is the same action string whose MD5 goes into the signature.
		urlBuilder.append(Constants.PF_DOMAIN).append("/push/push/").append("update").append(toPath());
		return urlBuilder.toString();
	}
}
