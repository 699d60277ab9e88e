/*
 * Builds the signed GET URL that confirms or cancels an order through the charge router's dispatch
 * endpoint. Callers set the base-class parameters plus userid, orderId, token and the cancel flag,
 * then call toUrl. toUrl computes the signature, asks the base class to pack its shared
 * parameters, and appends the order fields as path segments.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class OrderComfirmRequestModel extends BaseRequestModel{
	/**
	 * Defaults to false, so the URL carries cancel/0 unless setCancel(true) is called.
	 */
	private boolean isCancel = false;
	private String orderId;
	private String token;
	private String userid;

	/**
	 * The signature is the MD5 of the braced fields below, with the method name "dispatch" hashed
	 * on its own first; a field left null is concatenated as the text "null".
	 */
	private void calcSig() {
		// {imsi}{imei}{mac}{appid}{appkey}{MD5($a)}{nounce}{token}
		String sigStr = "{" + getImsi() + "}{" + getImei() + "}{" + getMac()
				+ "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("dispatch".getBytes()) + "}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(sigStr.getBytes()));
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getUserid() {
		return userid;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String toUrl() {
		

		return new StringBuilder(Constants.CHARGE_DOMAIN).append("/charge/router/")
				.append("dispatch").append(toPath()).toString();
	}

	private String toPath() {

		// The signature is set before pack() runs. Example: userid "42", orderId "A1" and no
		// cancel give the packed part followed by
		// /uid/42/orderid/A1/cancel/0/method/comfirm_order.
		calcSig();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/uid/").append(userid).append("/orderid/").append(getOrderId()).append("/cancel/").append(isCancel ? "1" : "0" ).append("/method/").append("comfirm_order");
		return pack() + urlBuilder.toString();

	}
	
}
