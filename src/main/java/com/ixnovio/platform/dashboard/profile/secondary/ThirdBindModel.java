/*
 * Request model for binding a third-party account. On top of the inherited upload fields it holds
 * the token, uid, puid and pid, and signs them with the action name bind_party, the same string
 * used in the URL. It renders the call as one URL.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

public class ThirdBindModel extends InfoUploadModel {
	
	private String token;
	private String uid;
	private String puid;
	private String pid;
	
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * These overrides keep the token in this class's own field, so calcSig and any caller of
	 * getToken see the value set here.
	 */
	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getToken() {

		return token;
	}
	
	private void calcSig() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("{").append(getImsi()).append("}")
			.append("{").append(getImei()).append("}")
			.append("{").append(getMac()).append("}")
			.append("{").append(getAppid()).append("}")
			.append("{").append(VariableManager.getInstance().getAppKey()).append("}")
			.append("{").append(SigHelper.MD5("bind_party".getBytes())).append("}")
			.append("{").append(getNounce()).append("}")
			.append("{").append(getToken()).append("}");
		
		setSig(SigHelper.MD5(sb.toString().getBytes()));
		
	}
	
	/**
	 * Empty or null values become the literal 0: no nickname gives /nickname/0, and a null gender
	 * gives /sex/0 (otherwise the enum ordinal). A missing avatar gives /thumb/0. Uri.encode
	 * escapes slashes and colons in the avatar URL, so it stays a single path segment.
	 */
	private String toPath() {
		
		calcSig();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/puid/").append(puid)
		.append("/pid/").append(getPid())
		.append("/nickname/")
		.append(TextUtils.isEmpty(getNickname()) ? 0
				: Uri.encode(getNickname(), "UTF-8"))
		.append("/sex/")
		.append(getGender() == null ? 0 : getGender().ordinal())
		.append("/thumb/")
		.append(TextUtils.isEmpty(getAvatarUrl()) ? 0
				: Uri.encode(getAvatarUrl()));
		
		return sb.toString();
	}
	
	public String toUrl() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.PF_LOGIN_DOMAIN).append("/api/bind/")
		.append("bind_party")
		.append(toPath());
		
		return sb.toString();
	}
	
}
