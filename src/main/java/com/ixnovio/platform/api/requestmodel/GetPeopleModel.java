/*
 * Builds the signed GET URL for the user get call on the open platform domain. toUrl runs toPath,
 * which calls calcSig and appends the caller's uid and the kuid after the base model's pack()
 * prefix. The signature hashes the app id, app key, hashed method name, nonce and session id.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetPeopleModel extends BaseRequestModel {

	private String kuid;
	private String uid ;
	private String sessionId;

	public GetPeopleModel() {

	}

	private void calcSig() {
		StringBuilder builder_sig = new StringBuilder();
		builder_sig.append("{").append(getAppid()).append("}");
		builder_sig.append("{").append(VariableManager.getInstance().getAppKey())
				.append("}");
		builder_sig.append("{").append(SigHelper.MD5(("get").getBytes()))
		.append("}");
		builder_sig.append("{").append(getNounce()).append("}");
		builder_sig.append("{").append(getSessionId()).append("}");

		setSig(SigHelper.MD5(builder_sig.toString().getBytes()));
	}

	public String getKuid() {
		return kuid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUid() {
		return uid;
	}

	public void setKuid(String kuid) {
		this.kuid = kuid;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


	private String toPath() {
		calcSig();
		// uid + val
		StringBuilder temp = new StringBuilder();
		temp.append("/uid/").append(getUid());
		// The kuid field is sent under the val key, while uid is sent under uid; the two are set
		// separately.
		temp.append("/val/").append(getKuid());
		temp.insert(0, pack());
		
		return temp.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/user/" + "get"
				+ toPath();
	}

}
