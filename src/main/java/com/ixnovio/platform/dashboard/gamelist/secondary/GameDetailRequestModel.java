/*
 * Builds the request URL that fetches one game's details. toUrl writes the platform domain and the
 * game route, then calls toPath. toPath signs the request with calcSig, appends the base class's
 * packed parameters and adds the gid and uid segments. getPath returns only the route, without any
 * parameters. Set the token, gid, uid and the base device fields before calling toUrl, because
 * every call recomputes the signature from the values present at that moment.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GameDetailRequestModel extends BaseRequestModel {
	private String token;
	private String uid;
	private String gid;

	/**
	 * Joins eight brace-wrapped values in a fixed order: IMSI, IMEI, MAC, app id, app key, MD5 of
	 * the action "get", nonce and token. It hashes the whole string with MD5 and stores the result
	 * through setSig. A null field appears as the text "null" inside its braces, and gid and uid
	 * are not signed.
	 */
	private void calcSig() {
		StringBuilder builder = new StringBuilder();

		builder.append("{");
		builder.append(getImsi());
		builder.append("}");
		builder.append("{");
		builder.append(getImei());
		builder.append("}");
		builder.append("{");
		builder.append(getMac());
		builder.append("}");
		builder.append("{");
		builder.append(getAppid());
		builder.append("}");
		builder.append("{");
		builder.append(VariableManager.getInstance().getAppKey());
		builder.append("}");
		builder.append("{");
		builder.append(SigHelper.MD5("get".getBytes()));
		builder.append("}");
		builder.append("{");
		builder.append(getNounce());
		builder.append("}");
		builder.append("{");
		builder.append(getToken());
		builder.append("}");

		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	public String getGid() {
		return gid;
	}

	@Override
	public String getPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN);
		builder.append("/game/game/");
		builder.append("get");
		return builder.toString();
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * calcSig runs before pack(), so the signature stored in the base model matches the current
	 * field values when the path is assembled.
	 */
	private String toPath() {
		calcSig();
		StringBuilder builder = new StringBuilder();

		builder.append(pack());

		builder.append("/gid/");
		builder.append(getGid());

		builder.append("/uid/");
		builder.append(uid);

		return builder.toString();
	}

	/**
	 * The action segment "get" must stay the same as the action hashed in calcSig.
	 */
	@Override
	public String toUrl() {
		StringBuilder builder = new StringBuilder();

		builder.append(Constants.PF_DOMAIN);
		builder.append("/game/game/");
		builder.append("get");
		builder.append(toPath());
		return builder.toString();
	}
}
