package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Bitmap;

/**
 * One line of the customer-service chat. msgType true marks a line from customer service, false
 * the user's own. For a picture line, text holds the picture's URL and isImage is true; a picture
 * being sent also keeps its bitmap.
 */
public class CsChatModel {
	private String name;
	private String date;
	private String text;
	private boolean msgType;
	private boolean isImage;
	private Bitmap image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
