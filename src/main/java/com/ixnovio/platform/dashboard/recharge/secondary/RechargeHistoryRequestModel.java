/*
 * Builds the signed GET URL that fetches the recharge history of a user, paged by start and num.
 * toUrl appends toPath to the get_history path, and toPath signs first and then adds uid, start
 * and num after pack()'s output. Set the token before toUrl, because the signature reads it.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class RechargeHistoryRequestModel extends BaseRequestModel {
	
	private String uid;
	private int start;
	private int num;
	private String token;
	
	public String getPath() {
		return Constants.CHARGE_DOMAIN + "/charge/order/" + "get_history";
	}
	
	/**
	 * calculate signature
	 */
	private void calcSig() {
		// Uses the same braced-field MD5 scheme as the delete request, with get_history as the
		// hashed action name; uid, start and num are not signed. A null token is appended as the
		// text null.
		StringBuilder info = new StringBuilder();
		info.append("{").append(getImsi()).append("}").append("{").append(getImei()).append("}").append("{").append(getMac()).append("}").append("{").append(getAppid()).append("}")
		.append("{").append(VariableManager.getInstance().getAppKey()).append("}").append("{").append(SigHelper.MD5("get_history".getBytes())).append("}").append("{").append(this.getNounce())
		.append("}").append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(info.toString().getBytes()));
	}
	
	/*
	 * to uri request
	 */
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		sb.append(pack()).append("/uid/").append(getUid()).append("/start/").append(getStart()).append("/num/").append(getNum());
		return sb.toString();
	}
	
	public int getNum() {
		return num;
	}
	public int getStart() {
		return start;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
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
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String toUrl() {
		return getPath() + toPath();
	};

}
