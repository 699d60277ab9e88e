/*
 * Carries one user's profile data and, through item and itemName, the identity of one row in the
 * profile list. It is a plain holder of getters and setters. clone builds a new instance field by
 * field instead of going through Object.clone.
 */
package com.ixnovio.platform.dashboard.profile;

import com.ixnovio.platform.dashboard.gamelist.GameListModel;

import java.util.List;

public class ProfileModel {
	/**
	 * One constant for each kind of profile row; the enum only names them and has no behaviour.
	 */
	public enum PROFILE_ITEM {
		PLATFORM_INFO, ACCOUNT, GENDER, BIRTH, APPS, CHARGE_HISTORY, NOTIFICATION, CSCHAT, PASSWORD, LOGOUT, MORE_GAMES
	}

	private String account;

	private long balance;

	private String birth;

	private int csNum;

	private String gender;

	private PROFILE_ITEM item;

	private String itemName;

	private List<GameListModel> models;

	private int msgNum;

	private int sex;

	private String thumb;

	private String userId;

	private String userName;

	public ProfileModel() {
	}

	/**
	 * Copies every field except item and itemName, so a clone starts with those two null. Strings
	 * and numbers carry over by value, but the game list is shared.
	 */
	@Override
	public ProfileModel clone() {
		ProfileModel pm = new ProfileModel();
		pm.setBirth(birth);
		pm.setAccount(account);
		pm.setGender(gender);
		pm.setSex(sex);
		pm.setBalance(balance);
		// Only the list reference is copied, so adding or removing games through either object
		// changes both.
		pm.setModels(getModels());
		pm.setThumb(thumb);
		pm.setUserId(userId);
		pm.setUserName(userName);
		pm.setMsgNum(msgNum);
		pm.setCsNum(csNum);

		return pm;
	}

	public String getAccount() {
		return account;
	}

	public long getBalance() {
		return balance;
	}

	public String getBirth() {
		return birth;
	}

	public int getCsNum() {
		return csNum;
	}

	public String getGender() {
		return gender;
	}

	public PROFILE_ITEM getItem() {
		return item;
	}

	public String getItemName() {
		return itemName;
	}

	public List<GameListModel> getModels() {
		return models;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public int getSex() {
		return sex;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setCsNum(int csNum) {
		this.csNum = csNum;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setItem(PROFILE_ITEM item) {
		this.item = item;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setModels(List<GameListModel> models) {
		this.models = models;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
