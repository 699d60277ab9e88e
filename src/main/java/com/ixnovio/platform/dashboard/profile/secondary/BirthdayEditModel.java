/*
 * Builds the signed URL that changes a user's birth date. toUrl writes the platform domain and the
 * "reset_birth" route, then calls toPath. toPath signs with calcSig and appends the packed base
 * parameters, the uid, the sig again as its own segment, and the birthday formatted as
 * year-month-day. The birthday is held as a Date and only turned into text here.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdayEditModel extends BaseRequestModel {
	private String token;
	private String uid;
	private Date birthday;

	public BirthdayEditModel() {
	}

	/**
	 * The signed string is IMSI, IMEI, MAC, app id, app key, MD5 of "reset_birth", nonce and
	 * token, each in braces. The birthday itself is not signed.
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
		builder.append(SigHelper.MD5("reset_birth".getBytes()));
		builder.append("}");
		builder.append("{");
		builder.append(getNounce());
		builder.append("}");
		builder.append("{");
		builder.append(getToken());
		builder.append("}");

		setSig(SigHelper.MD5(builder.toString().getBytes()));
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private String toPath() {
		calcSig();
		// A new formatter is made on each call. Its pattern pads month and day to two digits, so
		// month 3 and day 5 are written as 03-05.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		StringBuilder builder = new StringBuilder();

		builder.append(pack());

		builder.append("/uid/");
		builder.append(uid);

		builder.append("/sig/");
		// getSig returns the value calcSig just stored, so this segment matches the current
		// fields.
		builder.append(getSig());

		builder.append("/birth/");

		builder.append(format.format(birthday));

		return builder.toString();
	}

	@Override
	public String toUrl() {
		StringBuilder builder = new StringBuilder();

		builder.append(Constants.PF_DOMAIN);
		builder.append("/user/conf/");
		builder.append("reset_birth");
		builder.append(toPath());
		return builder.toString();
	}
}
