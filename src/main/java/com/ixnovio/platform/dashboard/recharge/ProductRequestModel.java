/*
 * Builds the signed GET URL that fetches a page of products from the charge service's product/get
 * endpoint. Callers set the base-class parameters plus user id, token, start and num. toUrl signs
 * the request, prepends the packed base parameters and appends uid, start and num as path
 * segments.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ProductRequestModel extends BaseRequestModel {
	private int num;
	private int start;
	private String token;
	private String userid;

	/**
	 * Differs from the order requests only in hashing the method name "get" instead of "dispatch";
	 * a token left unset is signed as the text "null".
	 */
	private void calcSig() {
		// {imsi}{imei}{mac}{appid}{appkey}{MD5($a)}{nounce}{token}
		String sigStr = "{" + getImsi() + "}{" + getImei() + "}{" + getMac()
				+ "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("get".getBytes()) + "}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(sigStr.getBytes()));
	}
	public int getNum() {
		return num;
	}
	/**
	 * Returns only the endpoint base, with no signature, packed parameters or paging segments.
	 */
	public String getPath() {
		return new StringBuilder().append(Constants.CHARGE_DOMAIN).append("/charge/product/").append("get").toString();
	}
	public int getStart() {
		return start;
	}

	public String getToken() {
		return token;
	}

	public String getUserid() {
		return userid;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String toUrl() {
		

		return new StringBuilder(Constants.CHARGE_DOMAIN).append("/charge/product/")
				.append("get").append(toPath()).toString();
	}

	/**
	 * Example: uid "42", start 0 and num 20 append /uid/42/start/0/num/20 after the packed base
	 * parameters.
	 */
	private String toPath() {

		calcSig();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/uid/").append(userid).append("/start/")
				.append(getStart()).append("/num/")
				.append(getNum());
		return pack() + urlBuilder.toString();

	}
}
