/*
 * Builds the signed login URL for an account from another provider, with profile data from the
 * parent model. toPath signs the shared device fields, the app key, the hashed action name, the
 * nonce and puid, and stores the signature. It then appends pack() with puid, pid, nickname, sex
 * and thumbnail segments.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

public class ThirdLoginRequestModel extends InfoUploadModel{

	private String pid;
	private String puid;

	public String getPid() {
		return pid;
	}

	public String getPuid() {
		return puid;
	}

	/**
	 * Of this model's own fields, only puid is signed. pid and the profile values are sent
	 * unsigned.
	 */
	private void calcSig() {
		final StringBuilder sb = new StringBuilder();

		sb.append("{").append(this.getImsi()).append("}{")
				.append(this.getImei()).append("}{")
				.append(this.getMac()).append("}{")
				.append(this.getAppid()).append("}{")
				.append(VariableManager.getInstance().getAppKey()).append("}{")
				.append(SigHelper.MD5("lg".getBytes())).append("}{")
				.append(this.getNounce()).append("}{")
				.append(puid).append("}");

		final String sig = SigHelper.MD5(sb.toString().getBytes());
		this.setSig(sig);
	}

	/**
	 * An empty nickname or avatar URL is sent as 0. A null gender is also sent as 0, the same as
	 * the enum's first constant. The (Object) cast gives both ternary branches one type for
	 * append.
	 */
	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		return this.pack()
				+ sb.append("/puid/").append(this.getPuid()).append("/pid/")
						.append(this.getPid()).append("/nickname/")
						.append(TextUtils.isEmpty(this.getNickname()) ? (Object) 0
								: Uri.encode(this.getNickname(), "UTF-8"))
						.append("/sex/")
						.append(this.getGender() == null ? 0 : this.getGender()
								.ordinal()).append("/thumb/")
						.append(TextUtils.isEmpty(this.getAvatarUrl()) ? (Object) 0
								: Uri.encode(this.getAvatarUrl()));

	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + "/api/plg/"
				+ "lg" + toPath();
	}

}
