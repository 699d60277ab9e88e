/*
 * Builds the signed URL for the get_list message call: a fixed domain path, then the packed base
 * parameters, then the user id. The signature is an MD5 over device, app and session fields, and
 * it is stored through setSig just before the base parameters are packed.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class MessageRequestModel extends BaseRequestModel {
	
	private String token;
	private String userId;
	private int page;
	private int num;
	
	/**
	 * Appends "/uid/" and the user id after pack(); a null user id appends the text "null".
	 */
	private String toPath(){
		calcSig();
		StringBuilder builder = new StringBuilder();
		
		builder.append("/uid/")
				.append(getUserId());
		
		return pack() + builder.toString();
	}

	/**
	 * Each field is wrapped in braces and joined in a fixed order. The MD5 of the whole string
	 * becomes the sig, so changing any field or the order changes the result.
	 */
	private void calcSig() {
		StringBuilder builder = new StringBuilder();
		builder.append("{")
			   .append(getImsi())
			   .append("}")
			   .append("{")
			   .append(getImei())
			   .append("}")
			   .append("{")
			   .append(getMac())
			   .append("}")
			   .append("{")
			   .append(getAppid())
			   .append("}")
			   .append("{")
			   .append(VariableManager.getInstance().getAppKey())
			   .append("}")
			   .append("{")
			   .append(SigHelper.MD5("get_list".getBytes()))
			   .append("}")
			   .append("{")
			   .append(getNounce())
			   .append("}")
			   .append("{")
			   .append(getToken())
			   .append("}");
		String sig = SigHelper.MD5(builder.toString().getBytes());
		setSig(sig);
	}

	
	public String toUrl(){
		StringBuilder builder = new StringBuilder(Constants.PF_DOMAIN)
		.append("/sys/msg/")
		.append("get_list")
		 .append(toPath());
		return builder.toString();
	}
	
	/**
	 * Gives the same URL as toUrl without the signed parameters, so it stays stable across calls.
	 */
	public String getPath() {
		StringBuilder builder = new StringBuilder(Constants.PF_DOMAIN)
			.append("/sys/msg/")
			.append("get_list");
		return builder.toString();
	}

	public String getToken() {
		return token;
	}
	
	public String getUserId() {
		return userId;
	}
	

	public int getPage() {
		return page;
	}

	public int getNum() {
		return num;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setNum(int num) {
		this.num = num;
	}


}
