/*
 * Builds the signed GET URL that asks the charge router to create an order for one item. Callers
 * set the base-class parameters and the user id, token, item id, type and third-party order id.
 * toUrl then signs the request, prepends the packed base parameters and appends the order fields
 * as path segments, ending with method apply_order.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class OrderRequestModel extends BaseRequestModel {

	private String item_id;
	private String thirdOrderId;
	private String token;
	private int type;
	private String userid;

	/**
	 * Uses the same signing scheme as the order confirmation request: an MD5 over the braced
	 * device and app fields, the app key, the MD5 of "dispatch", the nounce and the token. The
	 * token must therefore be set before toUrl is called.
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

	public String getItem_id() {
		return item_id;
	}

	public String getThirdOrderId() {
		return thirdOrderId;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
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

		// Example: uid "42", 3rd_order_id "0", type 1 and item_id "7" give the output of pack()
		// followed by /uid/42/3rd_order_id/0/type/1/item_id/7/method/apply_order.
		calcSig();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/uid/").append(getUserid()).append("/3rd_order_id/")
				.append(getThirdOrderId()).append("/type/")
				.append(getType()).append("/item_id/").append(getItem_id()).append("/method/").append("apply_order");
		return pack() + urlBuilder.toString();

	}

}
