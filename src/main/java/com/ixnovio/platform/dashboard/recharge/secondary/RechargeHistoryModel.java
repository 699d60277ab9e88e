/*
 * Holds one row of the recharge history as a plain bean with one getter and one setter per field.
 * There are no checks, so any value, including null strings, is stored exactly as given.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

/**
 * One row of the recharge history: order id, app name, time (seconds), total value, status
 * (1 is complete), item name and quantity.
 */
public class RechargeHistoryModel {
	private String orderId;
	private String appName;
	/**
	 * The time is in seconds, as the class comment says, so a caller building a java.util.Date
	 * from it must first multiply it by 1000.
	 */
	private long date;
	private double price;
	/**
	 * Any int is accepted here; 1 is the only value given a meaning.
	 */
	private int status;
	private String itemName;
	private long quantity;

	public String getAppName() {
		return appName;
	}
	public long getDate() {
		return date;
	}
	public String getItemName() {
		return itemName;
	}
	public String getOrderId() {
		return orderId;
	}
	public double getPrice() {
		return price;
	}
	public long getQuantity() {
		return quantity;
	}
	public int getStatus() {
		return status;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
