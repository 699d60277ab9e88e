/*
 * Mutable holder for one game entry from a fetched game list, with a name, an id, a download
 * address, a package name, a page address, a play time kept as text and a user count. Each field
 * has a plain getter and setter with no checks.
 */
package com.ixnovio.platform.dashboard.gamelist;

/**
 * 拉取游戏列表返回的数据
 */
public class GameListModel {
	private String appId;
	private String appName;
	private String downloadUrl;
	private String packageName;
	private String playTime;
	private String url;
	/**
	 * The only numeric field; it stays 0 when never set, so an unset count reads the same as a
	 * real zero.
	 */
	private long user_num;
	public String getAppId() {
		return appId;
	}
	public String getAppName() {
		return appName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPlayTime() {
		return playTime;
	}
	public String getUrl() {
		return url;
	}
	public long getUser_num() {
		return user_num;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUser_num(long user_num) {
		this.user_num = user_num;
	}
	
}
