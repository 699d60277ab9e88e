/*
 * Plain serializable holder for one banner entry: its app id, package name, thumbnail, type and
 * URL as strings, plus the Volley image loader used to draw it.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.android.volley.toolbox.ImageLoader;

import java.io.Serializable;

public class BannerModel implements Serializable {
	private static final long serialVersionUID = 3L;

	private String appId;
	private String packageName;
	private String thumb;
	private String type;
	private String url;
	/**
	 * Kept on the model so the code that shows the banner can load the thumbnail through the same
	 * loader and cache.
	 */
	private ImageLoader loader;

	public String getAppId() {
		return appId;
	}

	public ImageLoader getLoader() {
		return loader;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getThumb() {
		return thumb;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
