/*
 * Describes a request that deletes one recharge history entry and turns it into a signed GET URL.
 * toUrl joins the charge-domain path with toPath, which first computes the signature and then
 * appends pack()'s output plus uid and orderid segments. Set the token before toUrl, because the
 * signature reads it.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * delete recharge history item
 */
public class RechargeHistoryDeleteRequestModel extends BaseRequestModel {
	
	private String token;
	private String uid;
	String orderId;

	public String getPath() {
		return Constants.CHARGE_DOMAIN + "/charge/order/" + "del_history_item";
	}
	
	/**
	 * calculate signature
	 */
	private void calcSig() {
		// The signature is the MD5 of these braced fields in order: imsi, imei, mac, app id, app
		// key, MD5 of the action name, nonce and token. uid and order id are not part of it.
		StringBuilder info = new StringBuilder();
		info.append("{").append(getImsi()).append("}").append("{").append(getImei()).append("}").append("{").append(getMac()).append("}").append("{").append(getAppid()).append("}")
		.append("{").append(VariableManager.getInstance().getAppKey()).append("}").append("{").append(SigHelper.MD5("del_history_item".getBytes())).append("}").append("{").append(this.getNounce())
		.append("}").append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(info.toString().getBytes()));
	}
	
	/*
	 * to uri request
	 */
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack()).append("/uid/").append(getUid()).append("/orderid/").append(getOrderId());
		return sb.toString();
	}
	
	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toUrl() {
		return getPath() + toPath();
	};

}
