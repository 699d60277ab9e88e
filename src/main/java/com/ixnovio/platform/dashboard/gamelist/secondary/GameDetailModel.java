/*
 * Holds the details of one game as plain mutable fields that are filled through setters and read
 * back through getters. No value is checked or copied. Strings and the banner list stay null until
 * set, and the player count starts at 0.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import com.ixnovio.platform.dashboard.gamelist.BannerModel;

import java.util.List;

public class GameDetailModel {
	private String appName;
	private String appId;
	private String downloadURL;
	private String desc;
	private String iconUrl;
	private long players;

	/**
	 * Only the list reference is stored, so later changes the caller makes to that list also show
	 * through getBanners.
	 */
	private List<BannerModel> banners;

	public GameDetailModel() {
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public List<BannerModel> getBanners() {
		return banners;
	}

	public String getDesc() {
		return desc;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getPlayers() {
		return players;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setBanners(List<BannerModel> banners) {
		this.banners = banners;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPlayers(long players) {
		this.players = players;
	}
}
