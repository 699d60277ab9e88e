/*
 * Builds the signed URL for a request that changes a user's display name. `toUrl` appends the
 * output of `toPath`, which first signs the request and stores the result with `setSig`. It then
 * appends `pack()` output, the uid and the URL-encoded name. Signing happens inside `toPath`, so
 * each `toUrl` call recomputes the signature from the current field values.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class NicknameEditModel extends BaseRequestModel {
		
		private String uid;
		private String token;
		private String name;


		public String getName() {
			return name;
		}

		public String getToken() {
			return token;
		}

		public String getUid() {
			return uid;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public void setToken(String token) {
			this.token = token;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
		
		/**
		 * Wraps each value in braces in a fixed order: IMSI, IMEI, MAC, app id, app key, MD5 of
		 * the action name, nonce and token. The signature is the MD5 of that string, so any change
		 * in order or value changes it.
		 */
		private void calcSig() {
			StringBuilder cache = new StringBuilder();
			cache.append("{")
					.append(getImsi())
					.append("}")
					.append("{")
					.append(getImei())
					.append("}")
					.append("{")
					.append(getMac())
					.append("}")
					.append("{")
					.append(getAppid())
					.append("}")
					.append("{")
					.append(VariableManager.getInstance().getAppKey())
					.append("}")
					.append("{")
					.append(SigHelper.MD5("reset_name".getBytes()))
					.append("}")
					.append("{")
					.append(getNounce())
					.append("}")
					.append("{")
					.append(getToken())
					.append("}");
			
			setSig(SigHelper.MD5(cache.toString().getBytes()));
		}
		
		private String toPath() {
			// The signature is set before `pack()` is called.
			calcSig();
			StringBuilder cache = new StringBuilder();
			cache.append(pack())
					.append("/uid/")
					.append(uid)
					.append("/name/")
					.append(Uri.encode(name, "UTF-8"));
			return cache.toString();
		}
		
		public String toUrl() {
			StringBuilder url = new StringBuilder();
			url.append(Constants.PF_DOMAIN)
							.append("/user/conf/")
							.append("reset_name")
							.append(toPath());
			return url.toString();
		}
	}
