package com.ixnovio.platform.dashboard.profile.secondary;

/**
 * One system message of the message list: its id, title, read flag and publish time (seconds
 * since 1970, as text).
 */
public class MessageModel {
	private String id;
	private String title;
	private boolean isRead;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
