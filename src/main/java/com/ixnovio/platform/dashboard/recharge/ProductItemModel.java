package com.ixnovio.platform.dashboard.recharge;

/**
 * One product of the recharge center: the platform item id, the store's product id (3rd_product_id),
 * quantity, name and price from the product list, and the order id applied for it.
 */
public class ProductItemModel {
	private String item_id;
	private String id;
	private long quantity;
	private String name;
	private float price;
	private String orderId;

	public String getId() {
		return id;
	}
	public String getItem_id() {
		return item_id;
	}
	public String getName() {
		return name;
	}
	public String getOrderId() {
		return orderId;
	}
	public float getPrice() {
		return price;
	}
	public long getQuantity() {
		return quantity;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}
}
