/*
 * Holds the logged-in user's session data, app credentials and customer-service contact details as
 * one process-wide shared object. Callers obtain it through getInstance, which creates it lazily
 * under a class lock, and then read or write each value through plain getters and setters. clear
 * resets the user, session and most customer-service fields but keeps the app identity and several
 * counters.
 */
package com.ixnovio.platform.login;

/**
 * Manager class that manage all information of the user.
 * 
 * 
 */
public class VariableManager {

	/**
	 * Shared instance; getInstance fills it on first use, and setManager can replace it or set it
	 * to null.
	 */
	private static VariableManager manager;
	private String sessionId;
	private String userId;
	private String nickname;
	private String token;
	/**
	 * 0 is both the starting value and the value restored by clear.
	 */
	private int userStat = 0;
	private String email;
	/**
	 * Starts and resets to an empty string, not null, so callers can use it without a null check.
	 */
	private String pid = "";

	private String appId;
	private String appKey;

	/**
	 * Customer Service Type
	 */
	private int csType = 0;
	private String csEmail;
	private String csPhone;
	private String csQQGroup;
	private String csWebUrl;
	private String csTextUrl;
	private String csEmailName;
	private String csPhoneName;
	private String csQQGroupName;
	private String csTextUrlName;
	private long sessionExpireTime;
	private long msgNum = 0;
	private long csNum = 0;

	private boolean isWeakAccount = false;

	private VariableManager() {

	}

	/**
	 * The class lock makes sure concurrent first calls create only one instance; the getters and
	 * setters themselves are not synchronized.
	 */
	public static VariableManager getInstance() {
		synchronized (VariableManager.class) {
			if (manager == null) {
				manager = new VariableManager();
			}
			return manager;
		}
	}
	
	/**
	 * Clear all value store inside
	 */
	public void clear() {
		// Leaves appId, appKey, email, csPhone, msgNum, csNum and isWeakAccount unchanged, so
		// those values survive a reset.
		userId = null;
		nickname = null;
		token = null;
		sessionId = null;

		csType = 0;
		csEmail = null;
		csQQGroup = null;
		csTextUrl = null;
		csWebUrl = null;
		csEmailName = null;
		csPhoneName = null;
		csQQGroupName = null;
		csTextUrlName = null;
		
		sessionExpireTime = 0;
		pid = "";
		userStat = 0;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCsEmail() {
		return csEmail;
	}

	public String getCsEmailName() {
		return csEmailName;
	}

	public long getCsNum() {
		return csNum;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public String getCsPhoneName() {
		return csPhoneName;
	}

	public String getCsQQGroup() {
		return csQQGroup;
	}

	public String getCsQQGroupName() {
		return csQQGroupName;
	}

	public String getCsTextUrl() {
		return csTextUrl;
	}

	public String getCsTextUrlName() {
		return csTextUrlName;
	}

	public int getCsType() {
		return csType;
	}

	/**
	 * Reads the same field as getCsTextUrl, and setCsUrl writes it, so the two getter and setter
	 * pairs are interchangeable.
	 */
	public String getCsUrl() {
		return csTextUrl;
	}

	public String getCsWebUrl() {
		return csWebUrl;
	}

	public String getEmail() {
		return email;
	}

	public long getMsgNum() {
		return msgNum;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPid() {
		return pid;
	}

	public long getSessionExpireTime() {
		return sessionExpireTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserStat() {
		return userStat;
	}

	public boolean isWeakAccount() {
		return isWeakAccount;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCsEmail(String csEmail) {
		this.csEmail = csEmail;
	}

	public void setCsEmailName(String csEmailName) {
		this.csEmailName = csEmailName;
	}

	public void setCsNum(long csNum) {
		this.csNum = csNum;
	}

	public void setCsPhone(String csPhone) {
		this.csPhone = csPhone;
	}

	public void setCsPhoneName(String csPhoneName) {
		this.csPhoneName = csPhoneName;
	}

	public void setCsQQGroup(String csQQGroup) {
		this.csQQGroup = csQQGroup;
	}

	public void setCsQQGroupName(String csQQGroupName) {
		this.csQQGroupName = csQQGroupName;
	}

	public void setCsTextUrl(String csTextUrl) {
		this.csTextUrl = csTextUrl;
	}

	public void setCsTextUrlName(String csTextUrlName) {
		this.csTextUrlName = csTextUrlName;
	}

	public void setCsType(int csType) {
		this.csType = csType;
	}

	public void setCsUrl(String csUrl) {
		this.csTextUrl = csUrl;
	}

	public void setCsWebUrl(String csWebUrl) {
		this.csWebUrl = csWebUrl;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMsgNum(long msgNum) {
		this.msgNum = msgNum;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSessionExpireTime(long sessionExpireTime) {
		this.sessionExpireTime = sessionExpireTime;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserStat(int userStat) {
		this.userStat = userStat;
	}

	public void setWeakAccount(boolean isWeakAccount) {
		this.isWeakAccount = isWeakAccount;
	}

	/**
	 * Unlike getInstance, returns the current instance without creating one, so it is null before
	 * the first getInstance call.
	 */
	public static VariableManager getManager() {
		return manager;
	}

	/**
	 * Setting null makes the next getInstance call build a fresh, empty instance.
	 */
	public static void setManager(VariableManager manager) {
		VariableManager.manager = manager;
	}

}
