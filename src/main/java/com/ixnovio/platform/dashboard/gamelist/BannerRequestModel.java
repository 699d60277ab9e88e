/*
 * Builds the signed GET URL for the banner list: the endpoint from getPath, followed by the
 * inherited packed parameters and the uid and orientation segments. Each toUrl call recomputes the
 * signature first, so the token and base fields must be set before it.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * 获取大厅列表请求模型
 */
public class BannerRequestModel extends BaseRequestModel {
	private int orientation;
	private String token;
	private String uid;

	/**
	 * The signature is the MD5 of eight brace-wrapped values in a fixed order: device ids, app id,
	 * app key, the MD5 of the interface name, nonce and token. Changing the order or the wrapping
	 * changes the digest.
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();

		sb.append("{" + getImsi() + "}")
			.append("{" + getImei() + "}")
			.append("{" + getMac() + "}")
			.append("{" + getAppid() + "}")
			.append("{" + VariableManager.getInstance().getAppKey() + "}")
			.append("{" + SigHelper.MD5("get_glist".getBytes()) + "}")
			.append("{" + getNounce() + "}")
			.append("{" + getToken() + "}");

		String encoded = SigHelper.MD5(sb.toString().getBytes());
		setSig(encoded);
	}

	private String toPath() {
		// The signature is recomputed and stored through setSig before pack() runs, so the packed
		// parameters are read after the new value is in place.
		calcSig();
		StringBuilder sb = new StringBuilder();
		
		sb.append("/uid/")
		  .append(uid)
		  .append("/orientation/")
		  .append(getOrientation());
		
		return new StringBuilder(String.valueOf(pack())).append(sb).toString();
	}

	public int getOrientation() {
		return orientation;
	}

	public String getPath() {
		// This same interface name is hashed into the signature in calcSig, so both must change
		// together.
		String interfaceName = "get_glist";
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_DOMAIN);
		sb.append("/ad/banner/");
		sb.append(interfaceName);
		return sb.toString();
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toUrl() {
		return new StringBuilder(getPath()).append(toPath()).toString();
	}
}
