/*
 * Builds the GET URL that asks for a password-reset verification code: the login domain,
 * "/api/pwd/get_verify_code", the packed base parameters, then "/uname/" with the URL-encoded
 * username. Each toUrl call signs the request again before packing.
 */
package com.ixnovio.platform.login.forget;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetVerifyCodeModel extends BaseRequestModel {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String toUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_LOGIN_DOMAIN).append("/api/pwd/").append("get_verify_code")
				.append(toPath());

		return builder.toString();
	}
	
	/**
	 * The signature is the MD5 of seven braced fields joined in order: imsi, imei, mac, appid, app
	 * key, the MD5 of the action name, and the nonce.
	 */
	@SuppressWarnings("static-access")
	private void calcSig() {
		/**
		 * "imsi"=>"{".$imsi."}{".$imei."}{".$mac."}{".$appid."}{".$key."}{".md5("get_verify_code" )."}{".$nonce."}"
		 */
		StringBuilder builder = new StringBuilder();
		builder.append("{").append(getImsi()).append("}");
		builder.append("{").append(getImei()).append("}");
		builder.append("{").append(getMac()).append("}");
		builder.append("{").append(getAppid()).append("}");
		builder.append("{").append(VariableManager.getInstance().getAppKey())
				.append("}");
		builder.append("{")
				.append(SigHelper.MD5("get_verify_code".getBytes())).append("}");
		builder.append("{").append(getNounce()).append("}");
		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	private String toPath() {
		// calcSig sets the signature before pack() builds the base-parameter path.
		calcSig();
		StringBuilder builder = new StringBuilder();
		builder.append(pack()).append("/uname/").append(Uri.encode(username));
		return builder.toString();
	}
}
