/*
 * Fetches a user profile from the server and returns it through a callback; it also stores game
 * role details in preferences. getUser() and getCurrentUser() first renew the session if the last
 * session request failed. _getUser() then builds the request URL, shows a blocking progress dialog
 * and queues a Volley request. The listener and dialog sit in static fields that
 * PeopleResponseListener and PeopleErrorListener read, so a second call replaces the stored
 * listener and any reply then reaches the newest one.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixnovio.platform.api.requestmodel.GetPeopleModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;

import org.json.JSONObject;

import java.util.HashMap;

public class People {
	
	private static final String TAG = "People";
	
	public interface GetPeopleListener {
		void onComplete(User user);
		void onError(Error error);
	}
	
	/**
	 * Set anew by each _getUser() call and read by the response and error listeners.
	 */
	static GetPeopleListener listener;
	/**
	 * Progress dialog for the current request, dismissed by whichever response listener runs.
	 */
	static CustomProgressDialog loadingDialog;
	
	/**
	 * getCurrentUser() passes "me" as kuid. The request also carries the own user id and the
	 * session id from VariableManager.
	 */
	private static void _getUser(final String kuid, final GetPeopleListener listener) {
		People.listener = listener;
		
		GetPeopleModel apiModule = new GetPeopleModel();
		apiModule.setBasicParams();
		apiModule.setKuid(kuid);
		String myId = VariableManager.getInstance().getUserId();
		String sessionId = VariableManager.getInstance().getSessionId();
		apiModule.setUid(myId);
		apiModule.setSessionId(sessionId);

		KLog.d(TAG, apiModule.toUrl());
		
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		RequestQueue requestQueue = SharedRequestQueue.get(activity);
		// Dialog work runs on the UI thread. A dialog still showing is dismissed first, so only
		// one is tracked, and failures of dismiss() or show() are caught and logged.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadingDialog = new CustomProgressDialog(activity);
				// The user cannot back out or tap outside; the dialog closes only when a listener
				// dismisses it.
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try {
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Response.Listener<JSONObject> responseListener = new PeopleResponseListener(activity);
		Response.ErrorListener errorListener = new PeopleErrorListener(activity);
		// No extra headers are sent; all parameters travel in the URL.
		HashMap<String, String> headers = new HashMap<String, String>();
    
		CustomVolleyRequest jsObjRequest = new CustomVolleyRequest(
				apiModule.toUrl(), headers, responseListener, errorListener);
		requestQueue.add(jsObjRequest);
	}
	
	/**
	 * When the last session request failed, the session id is renewed first. If that fails, the
	 * callback gets a bare Error and no profile request is sent.
	 */
	public static void getCurrentUser(final GetPeopleListener callback) {
		if (!LoginController.getInstance().isSessionRequestFailed()) {
			_getUser("me", callback);
		} else {
			LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
				@Override
				public void onError() {
					Error error = new Error();
					callback.onError(error);
				}
				@Override
				public void onComplete() {
					_getUser("me", callback);
				}
			});
		}
	}
	
	/**
	 * Same flow as getCurrentUser(), for an arbitrary kuid.
	 */
	public static void getUser(final String kuid, final GetPeopleListener callback) {
		if (!LoginController.getInstance().isSessionRequestFailed()) {
			_getUser(kuid, callback);
		} else {
			LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
				@Override
				public void onError() {
					Error error = new Error();
					callback.onError(error);
				}
				@Override
				public void onComplete() {
					_getUser(kuid, callback);
				}
			});
		}
	}

	/**
	 * Saves five game role and server values under fixed preference keys, only while the root
	 * activity exists and is not finishing; otherwise nothing is stored. Keys missing from the map
	 * are passed as null.
	 */
	public static void submitExtras(HashMap<String,String> map) {
		if( KNPlatform.getInstance().getRootActivity() != null && 
				!KNPlatform.getInstance().getRootActivity().isFinishing() ){
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleId", map.get("gameRoleId"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleName", map.get("gameRoleName"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameRoleLevel", map.get("gameRoleLevel"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameServerId", map.get("gameServerId"));
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "gameServerName", map.get("gameServerName"));
		}
	}
}
