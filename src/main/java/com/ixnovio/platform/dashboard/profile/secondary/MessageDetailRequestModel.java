/*
 * Request model for fetching one message's detail on top of BaseRequestModel. toUrl joins the base
 * endpoint with the string from toPath, which first signs the request with calcSig and then puts
 * the result of the inherited pack() before the uid and msgid segments.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class MessageDetailRequestModel extends BaseRequestModel {
	private String userId;
	private String msgId;
	private String token;

	/**
	 * Wraps each value in braces and joins them in a fixed order, including the MD5 of the method
	 * name, then stores the MD5 of that string through setSig; a null field is appended as the
	 * text null.
	 */
	private void calcSig() {
		StringBuilder builder = new StringBuilder();

		builder.append("{").append(getImsi()).append("}")
		.append("{").append(getImei()).append("}")
		.append("{").append(getMac()).append("}")
		.append("{").append(getAppid()).append("}")
		.append("{").append(VariableManager.getInstance().getAppKey()).append("}")
		.append("{").append(SigHelper.MD5("get".getBytes())).append("}")
		.append("{").append(getNounce()).append("}")
		.append("{").append(getToken()).append("}");

		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	private String toPath() {
		// Signing runs before pack() so any signature the inherited fields carry is the one just
		// computed.
		calcSig();
		StringBuilder builder = new StringBuilder();

		builder.append("/uid/").append(getUserId())
		.append("/msgid/").append(msgId);

		return new StringBuilder(String.valueOf(pack())).append(builder).toString();
	}

	@Override
	public String getPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN)
		.append("/sys/msg/")
		.append("get");
		return builder.toString();
	}

	public String getMsgId() {
		return msgId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN)
		.append("/sys/msg/")
		.append("get");
		return new StringBuilder(builder).append(toPath()).toString();
	}
}
