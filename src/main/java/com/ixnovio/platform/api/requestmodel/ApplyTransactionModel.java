/*
 * Builds the signed GET URL that opens a billing transaction for one BillingItem. toUrl runs
 * toPath, which calls calcSig and then writes the uid and item fields as path segments after the
 * base model's pack() prefix. Unlike the charge models, the signature uses the session id in place
 * of device identifiers and a token, so setSessionId and setItem belong before toUrl.
 */
package com.ixnovio.platform.api.requestmodel;

import android.net.Uri;

import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ApplyTransactionModel extends BaseRequestModel {

	private String uid;
	private BillingItem item;
	private String sessionId;

	public ApplyTransactionModel() {

	}

	private void calcSig() {
		StringBuilder builder_sig = new StringBuilder();
		builder_sig.append("{").append(getAppid()).append("}");
		builder_sig.append("{").append(VariableManager.getInstance().getAppKey())
				.append("}");
		// The method name is MD5-hashed on its own and then nested inside the outer digest.
		builder_sig.append("{").append(SigHelper.MD5(("apply_transaction").getBytes()))
		.append("}");
		builder_sig.append("{").append(getNounce()).append("}");
		builder_sig.append("{").append(getSessionId()).append("}");

		setSig(SigHelper.MD5(builder_sig.toString().getBytes()));
	}

	public BillingItem getItem() {
		return item;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUid() {
		return uid;
	}

	public void setItem(BillingItem item) {
		this.item = item;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/*
	 * 支付接口中的在线支付
	 */
	private String toPath() {
		calcSig();
		// uid + quantity + 3rd_bill_id + productid + productname + description + unitprice
		StringBuilder temp = new StringBuilder();
		temp.append("/uid/").append(getUid());
		// item is dereferenced without a check, so setItem must come before toUrl.
		temp.append("/quantity/").append(item.getQuantity());
		temp.append("/3rd_bill_id/").append(item.getThirdBillingId());
		// Only the three free-text fields are percent-encoded with Uri.encode; uid, quantity, bill
		// id and unit price are appended as they are.
		temp.append("/productid/").append( Uri.encode(item.getProductId()));
		temp.append("/productname/").append( Uri.encode(item.getProductName()));
		temp.append("/description/").append( Uri.encode(item.getDescription()));
		temp.append("/unitprice/").append(item.getUnitPrice());
		temp.insert(0, pack());
		return temp.toString();
	}
	
	

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/billing/" + "apply_transaction"
				+ toPath();
	}

}
