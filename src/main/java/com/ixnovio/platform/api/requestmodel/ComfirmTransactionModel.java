/*
 * Builds the signed GET URL that confirms a billing transaction that has already been applied.
 * toUrl runs toPath, which calls calcSig and then adds the uid, session id and transaction id
 * segments after the base model's pack() prefix. The signature hashes the app id, app key, hashed
 * method name, nonce and session id, so setSessionId belongs before toUrl.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ComfirmTransactionModel extends BaseRequestModel {

	private String uid;
	private String sessionId;
	private String transactionId;

	public ComfirmTransactionModel() {

	}

	private void calcSig() {
		StringBuilder builder_sig = new StringBuilder();
		builder_sig.append("{").append(getAppid()).append("}");
		builder_sig.append("{").append(VariableManager.getInstance().getAppKey())
				.append("}");
		// The hashed literal matches the method segment that toUrl appends, spelling included.
		builder_sig.append("{").append(SigHelper.MD5(("comfirm_transaction").getBytes()))
		.append("}");
		builder_sig.append("{").append(getNounce()).append("}");
		builder_sig.append("{").append(getSessionId()).append("}");

		setSig(SigHelper.MD5(builder_sig.toString().getBytes()));
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getUid() {
		return uid;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private String toPath() {
		calcSig();
		// uid + sid + billid
		StringBuilder temp = new StringBuilder();
		temp.append("/uid/").append(getUid());
		temp.append("/sid/").append(getSessionId());
		// The transaction id goes out as the billid segment; a null id becomes the text null.
		temp.append("/billid/").append(getTransactionId());
		temp.insert(0, pack());
		return temp.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/billing/" + "comfirm_transaction"
				+ toPath();
	}

}
