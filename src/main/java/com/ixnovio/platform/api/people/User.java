/*
 * Profile data of one user, filled in by PeopleResponseListener, with buildJson() to serialize it
 * again.
 */
package com.ixnovio.platform.api.people;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private String userId;
	private String nickname;
	private String thumb;
	private String sex;
	private String birthday;
	
	/**
	 * Writes userId under "uid", not under the "user_id" key it was read from. Null fields are
	 * omitted, since JSONObject.put with null removes the key. On a JSONException the partly built
	 * object is returned.
	 */
	public JSONObject buildJson(){
		JSONObject obj = null;
		try{
			obj = new JSONObject();
			obj.put("uid", this.userId);
			obj.put("nickname", this.nickname);
			obj.put("thumb", this.thumb);
			obj.put("sex", this.sex);
			obj.put("birthday", this.birthday);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
		
	}
	
	public String getBirthday() {
		return birthday;
	}
	public String getNickname() {
		return nickname;
	}
	public String getSex() {
		return sex;
	}
	public String getThumb() {
		return thumb;
	}
	public String getUserId() {
		return userId;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
