/*
 * Holds the third-party order id and product id for a charge, readable by field or accessor, and
 * writes them to JSON under the keys orderid and productid.
 */
package com.ixnovio.platform.api.charge;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeItem {

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String orderId;
	public String productId;

	/**
	 * A null id is left out of the object, because org.json's put with a null value removes that
	 * key.
	 */
	public JSONObject buildJson() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("orderid", orderId);
			obj.put("productid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
