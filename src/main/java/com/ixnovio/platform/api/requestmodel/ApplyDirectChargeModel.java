/*
 * Builds the signed GET URL that applies a direct charge order through the charge dispatch router.
 * toUrl calls toPath, which first runs calcSig to store an MD5 signature on the base model, then
 * appends the order segments after the base model's pack() prefix. The signature covers the token,
 * so setToken belongs before toUrl.
 */
package com.ixnovio.platform.api.requestmodel;

import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ApplyDirectChargeModel extends BaseRequestModel{

	private int type;
	private String uid;
	private Long value;
	private String thirdOrderId;
	private String productId;
	
	private String token;
	
	public ApplyDirectChargeModel() {
		
	}

	/**
	 * Each part is wrapped in braces before the whole string is hashed; a null part is appended as
	 * the text null, not skipped.
	 */
	private void calcSig() {
		StringBuilder builder_sig = new StringBuilder();
		builder_sig.append("{").append(getImsi()).append("}");
		builder_sig.append("{").append(getImei()).append("}");
		builder_sig.append("{").append(getMac()).append("}");
		builder_sig.append("{").append(getAppid()).append("}");
		builder_sig.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		builder_sig.append("{").append(SigHelper.MD5("dispatch".getBytes()))
		.append("}");
		builder_sig.append("{").append(getNounce()).append("}");
		builder_sig.append("{").append(getToken()).append("}");
		setSig(SigHelper.MD5(builder_sig.toString().getBytes()));
	}
	
	public String getProductId() {
		return productId;
	}

	public String getThirdOrderId() {
		return thirdOrderId;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}
	
	public Long getValue() {
		return value;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	private String toPath() {
		calcSig();
		// uid + type + method + 3rd_order_id + (product_id or value)
		StringBuilder temp = new StringBuilder();
		temp.append("/uid/").append(getUid());
		temp.append("/type/").append(type);
		temp.append("/method/").append("apply_order");
		temp.append("/3rd_order_id/").append(getThirdOrderId());
		// TextUtils.isEmpty treats null and empty alike, so the product id wins whenever it is
		// set; with no product id and a value of 500 the tail is /value/500.
		if(!TextUtils.isEmpty(getProductId())){
			temp.append("/product_id/").append(getProductId());
		} else {
			temp.append("/value/").append(getValue());
		}
		// Inserted at index 0 after the segments are built, so the pack() output comes before
		// /uid/.
		temp.insert(0, pack());
		return temp.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/router/" + "dispatch"
				+ toPath();
	}
	
}
