/*
 * Mutable bean holding an avatar URL, an item name, a long kcoinQuan, a nickname, an int sex and a
 * user id behind plain getters and setters. Each setter stores its value as given, with no checks,
 * so a field never set stays null for strings and 0 for numbers.
 */
package com.ixnovio.platform.dashboard.recharge;

public class BasicInfoModel {
	private String avatarUrl;
	private String itemName;
	private long kcoinQuan;
	private String nickname;
	private int sex;
	private String userId;
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public String getItemName() {
		return itemName;
	}
	public long getKcoinQuan() {
		return kcoinQuan;
	}
	public String getNickname() {
		return nickname;
	}
	public int getSex() {
		return sex;
	}
	public String getUserId() {
		return userId;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setKcoinQuan(long kcoinQuan) {
		this.kcoinQuan = kcoinQuan;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
