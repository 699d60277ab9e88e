package com.ixnovio.platform.prelogin;

/**
 * One card of the update or announcement list: an optional title and its text.
 */
public class UpdateModel {

	private String title;
	private String text;

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
