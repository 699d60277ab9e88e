/*
 * Polls the platform server for new-message counts, customer-service contact details and an ad
 * payload, and stores what comes back in VariableManager and the registered listeners.
 * schedulePollAd(false) starts a Timer that calls pull at once and then every 300 seconds;
 * schedulePollAd(true) or clear stops it. pull builds a signed PullRequestModel from the saved uid
 * and login token and puts it on the shared Volley queue. The response listener then dispatches
 * the results. The timer is the only instance state, and it is replaced whenever polling restarts.
 */
package com.ixnovio.platform.poll;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.ad.AdManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PullManager {
	private static final String TAG = "PullManager";
	// poll interval in seconds
	private static final long expireTime = 300L;
	private static PullManager instance = null;
	/**
	 * A cancelled Timer cannot take new tasks, so every restart creates a fresh one instead of
	 * reusing this.
	 */
	private Timer timer = new Timer(false);
		
	private PullManager(){}
	
	/**
	 * The class lock makes concurrent first callers share one instance.
	 */
	public static PullManager getInstance(){
		synchronized (PullManager.class) {
			if(instance == null){
				instance = new PullManager();
			}
			return instance;
		}
	}
	
	/**
	 * Runs on the timer thread. uid and token fall back to empty strings, so a request is still
	 * sent before login.
	 */
	private void pull() {
		PullRequestModel requestModel = new PullRequestModel();
		requestModel.setBasicParams();
		
		String uid = PreferenceUtils
				.loadString(
						KNPlatform.getInstance().getRootActivity(), 
						"user_id", 
						"");
		
		String token = PreferenceUtils
				.loadString(
						KNPlatform.getInstance().getRootActivity(), 
						"login_token", 
						"");
		requestModel.setUid(uid);
		requestModel.setToken(token);
		
		// toUrl recomputes the signature on each call, so logging and the request each sign the
		// same values.
		KLog.d(TAG, requestModel.toUrl());
		Activity context = KNPlatform.getInstance().getRootActivity();
		
		RequestQueue queue = SharedRequestQueue.get(context);
		final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// Only error 0 is processed. Codes 1 to 19 return early, and any other value,
				// including a missing key, falls through and does nothing.
				if(response.has("error")){
					int error = response.optInt("error");
					if(error > 0 && error < 20){
						return;
					}
					else if(error == 0){
						// Both counts must be present. Long.parseLong throws NumberFormatException
						// inside the listener if either is not numeric. A count of 0 leaves the
						// previous stored value in place.
						if(response.has("sys_msg_count") && response.has("cs_msg_count")){
							long msgNum = Long.parseLong(response.optString("sys_msg_count"));
							long csNum = Long.parseLong(response.optString("cs_msg_count"));
							if(msgNum > 0){
								VariableManager.getInstance().setMsgNum(msgNum);
								if(KNPlatformListener.getInstance().getPlatformSystemMessageCallback() != null){
									KNPlatformListener.getInstance().getPlatformSystemMessageCallback()
											.onNewSystemMessages(msgNum);
								}
							}
							if(csNum > 0){
								VariableManager.getInstance().setCsNum(csNum);
								if(KNPlatformListener.getInstance().getPlatformCustomServiceCallback() != null){
									KNPlatformListener.getInstance().getPlatformCustomServiceCallback()
											.onNewCustomeServiceMessages(csNum);
								}
							}
						}
						if(response.has("cs_info")){
							JSONObject csInfo = response.optJSONObject("cs_info");
							// Type "1" sets each channel only when its value is non-empty, so
							// channels absent from this response keep their earlier values.
							// Unknown types change nothing.
							if("0".equals(csInfo.optString("type"))){
								VariableManager.getInstance().setCsType(0);
							}
							else if("1".equals(csInfo.optString("type"))){
								VariableManager.getInstance().setCsType(1);
								if(!TextUtils.isEmpty(csInfo.optString("email"))){
									VariableManager.getInstance().setCsEmail(csInfo.optString("email"));
									VariableManager.getInstance().setCsEmailName(csInfo.optString("email_name"));
								}
								if(!TextUtils.isEmpty(csInfo.optString("phone"))){
									VariableManager.getInstance().setCsPhone(csInfo.optString("phone"));
									VariableManager.getInstance().setCsPhoneName(csInfo.optString("phone_name"));
								}
								if(!TextUtils.isEmpty(csInfo.optString("qq_group"))){
									VariableManager.getInstance().setCsQQGroup(csInfo.optString("qq_group"));
									VariableManager.getInstance().setCsQQGroupName(csInfo.optString("qq_group_name"));
								}
								if(!TextUtils.isEmpty(csInfo.optString("url"))){
									VariableManager.getInstance().setCsUrl(csInfo.optString("url"));
									VariableManager.getInstance().setCsTextUrlName(csInfo.optString("url_name"));
								}
							}
							else if("2".equals(csInfo.optString("type"))){
								VariableManager.getInstance().setCsType(2);
								VariableManager.getInstance().setCsWebUrl(csInfo.optString("qr_code"));
							}
						}
						if(response.has("xp")){
							final JSONObject xp = response.optJSONObject("xp");
							// getAd runs on its own thread, so the response-delivery thread is not
							// held up by ad loading.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									AdManager.getInstance().getAd(xp);
								}
							}).start();
						}
					}
				}
			}
		};
		// Failures are only printed; the next timer tick simply tries again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
		// The request carries an empty body map; all parameters are already in the URL.
		HashMap<String, String> params = new HashMap<>();
		CustomVolleyRequest request = new CustomVolleyRequest(
				requestModel.toUrl(), 
				params, 
				listener, 
				errorListener);
		queue.add(request);
		
	}

	/**
	 * Sets the timer to null; a later schedulePollAd(false) builds a new one.
	 */
	public void clear(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * true stops polling. false cancels any running timer and starts a new schedule with delay 0,
	 * so the first pull happens immediately.
	 */
	public void schedulePollAd(boolean isStart){
		if(isStart){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
		else{
			if(timer != null){
				timer.cancel();
			}
			timer = new Timer(false);
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					pull();
				}
			}, 0, expireTime * 1000);
		}
	}
}
