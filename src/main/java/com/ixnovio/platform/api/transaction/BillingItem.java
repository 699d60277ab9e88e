package com.ixnovio.platform.api.transaction;

/**
 * An item bought with the platform coin through {@link Transaction#purchaseItem}: the game's own
 * bill id, product id, name and description, the quantity and the unit price in coins.
 */
public class BillingItem {
	private String thirdBillingId;
	private String productId;
	private String productName;
	private String description;
	private long quantity;
	private double unitPrice;

	public String getDescription() {
		return description;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public long getQuantity() {
		return quantity;
	}

	public String getThirdBillingId() {
		return thirdBillingId;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setThirdBillingId(String thirdBillingId) {
		this.thirdBillingId = thirdBillingId;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
}
