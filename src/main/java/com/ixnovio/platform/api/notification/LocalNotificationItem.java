/*
 * Holds one local notification request: title, body, status-bar text, callback text, delay in
 * seconds and an id offset. LocalNotification.set() reads it through the getters, and buildJson()
 * turns it into a JSONObject.
 */
package com.ixnovio.platform.api.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationItem {
	private String title;
	private String message;
	private String barMessage;
	private String callbackParams;
	/**
	 * Delay in seconds; set() refuses values of zero or less.
	 */
	private long interval;
	private int notifyId;
	
	/**
	 * The callback text goes under the all-lower-case key "callbackparams". Null string fields are
	 * left out, because JSONObject.put with a null value removes the key. On a JSONException the
	 * partly filled object is still returned.
	 */
	public JSONObject buildJson(){
		JSONObject obj = null;
		try{
			obj = new JSONObject();
			obj.put("title", this.title);
			obj.put("message", this.message);
			obj.put("barMessage", this.barMessage);
			obj.put("notifyId", this.notifyId);
			obj.put("interval", this.interval);
			obj.put("callbackparams", this.callbackParams);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
		
	}
	
	public String getBarMessage() {
		return barMessage;
	}
	public String getCallbackParams() {
		return callbackParams;
	}
	public long getInterval() {
		return interval;
	}
	public String getMessage() {
		return message;
	}
	public int getNotifyId() {
		return notifyId;
	}
	public String getTitle() {
		return title;
	}
	public void setBarMessage(String barMessage) {
		this.barMessage = barMessage;
	}
	public void setCallbackParams(String callbackParams) {
		this.callbackParams = callbackParams;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
