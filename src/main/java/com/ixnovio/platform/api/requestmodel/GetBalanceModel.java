/*
 * Builds the signed GET URL that asks the charge service for a user's balance. toUrl calls toPath,
 * which first runs calcSig and then appends the uid after the base model's pack() prefix. The
 * signature hashes device identifiers, the app id and key, the hashed method name, the nonce and
 * the token, so setToken belongs before toUrl.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetBalanceModel extends BaseRequestModel{

	private String uid;
	private String token;
	
	private void calcSig() {
		StringBuilder builder_sig = new StringBuilder();
		builder_sig.append("{").append(getImsi()).append("}");
		builder_sig.append("{").append(getImei()).append("}");
		builder_sig.append("{").append(getMac()).append("}");
		builder_sig.append("{").append(getAppid()).append("}");
		builder_sig.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		builder_sig.append("{").append(SigHelper.MD5(("get_balance").getBytes()))
		.append("}");
		builder_sig.append("{").append(getNounce()).append("}");
		builder_sig.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(builder_sig.toString().getBytes()));
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


	private String toPath() {
		calcSig();
		// uid
		StringBuilder temp = new StringBuilder();
		// Only the uid is added here; without setUid the segment reads /uid/null.
		temp.append("/uid/").append(getUid());
		temp.insert(0, pack());
		return temp.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/balance/" + "get_balance"
				+ toPath();
	}
	
}
