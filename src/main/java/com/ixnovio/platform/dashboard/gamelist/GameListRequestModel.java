/*
 * Builds the request address for fetching the game list. toUrl joins the platform domain, the
 * fixed "get_list" route and the output of toPath. toPath first recomputes the signature, then
 * appends the uid segments after the base-class pack() output. Token, uid and the inherited device
 * fields should be set before toUrl is called, because the signature is built from whatever values
 * they hold at that moment.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GameListRequestModel extends BaseRequestModel {
	private String token;
	private String uid;
	
	/**
	 * Wraps each value in braces and joins them in a fixed order, then stores the MD5 of the whole
	 * string as the sig. Changing the order, the braces or any value changes the signature.
	 */
	private void calcSig() {
		StringBuffer buf = new StringBuffer();
		buf.append("{").append(getImsi()).append("}");
		buf.append("{").append(getImei()).append("}");
		buf.append("{").append(getMac()).append("}");
		buf.append("{").append(getAppid()).append("}");
		buf.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		// The function name is hashed on its own before it joins the string, so the outer MD5
		// covers a digest of "get_list" and not the raw text.
		buf.append("{").append(SigHelper.MD5("get_list".getBytes())).append("}");//func
		buf.append("{").append(getNounce()).append("}");
		buf.append("{").append(getToken()).append("}");
		
		setSig(SigHelper.MD5(buf.toString().getBytes()));
	}

	/**
	 * Gives the same base address as toUrl without the signed path segments, and it does not
	 * trigger calcSig.
	 */
	public String getPath() {
		StringBuffer buf = new StringBuffer();
		buf.append(Constants.PF_DOMAIN).append("/game/game/").append("get_list");
		return buf.toString();
	}

	public String toUrl() {
		return new StringBuilder().append(Constants.PF_DOMAIN).append("/game/game/").append("get_list").append(this.toPath()).toString();
	}
	
	private String toPath() {
		// The signature is refreshed here, before pack() runs, so the packed path is built after
		// the sig is set.
		calcSig();
		StringBuffer buf = new StringBuffer();
		buf.append("/uid/").append(uid);
		buf.append("/uid/").append(uid);
		
		String path = new StringBuilder().append(pack()).append(buf.toString()).toString();
		return path;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
