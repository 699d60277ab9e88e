/*
 * Bridges a Cocos2d-x native layer and the KNPlatform SDK by passing JSON strings both ways. A
 * request reaches handleMessageFromNative as an object with a method-name key and an optional
 * params object. The name is matched against fixed strings and routed to one instance method on
 * the lazily created singleton, and dashboard calls are moved onto the UI thread of the Activity
 * given to setActivity. Routed methods unpack params into SDK objects, and where the SDK answers
 * later they register a listener that wraps the result in the same envelope and sends it to the
 * native side through sendMessageToNative. setActivity must come before init and before any
 * dashboard or data request, since those read the stored Activity.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.api.ad.AdView;
import com.ixnovio.platform.api.charge.Balance;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.api.charge.ChargeItem;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.notification.LocalNotification;
import com.ixnovio.platform.api.notification.LocalNotificationItem;
import com.ixnovio.platform.api.notification.LocalNotificationListener;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.api.transaction.Transaction;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
	 * 这个KNPlatformCocos2dxHelper类封装了调用KNPlatform底层包的方法, 主要用于提供给Cocos2dx Native层调用.
	 * 
 */
public class KNPlatformCocos2dxHelper {
	
	/**
	 * Each constant here has the same name as one of the String constants declared below, from
	 * INIT_METHOD through SESSION_IS_VALIDE_METHOD.
	 */
	public enum NATIVE_2_JAVA_FUNCS {
		INIT_METHOD, 
		LOGIN_METHOD, 
		GET_CURRENT_USER_COMPLETE_METHOD, 
		GET_CURRENT_USER_ERROR_METHOD, 
		GET_USER_COMPLETE_METHOD, 
		GET_USER_ERROR_METHOD,
		GET_BALANCE_COMPLETE_METHOD, 
		GET_BALANCE_ERROR_METHOD, 
		DIRECT_CHARGE_COMPLETE_METHOD, 
		DIRECT_CHARGE_ERROR_METHOD,
		
		// The following is for dashboard callbacks
		DASHBOARD_USER_PROFILE_COMPLETE_METHOD,
		DASHBOARD_USER_PROFILE_ERROR_METHOD,
		DASHBOARD_GAME_LIST_COMPLETE_METHOD,
		DASHBOARD_GAME_LIST_ERROR_METHOD,
		DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD,
		DASHBOARD_CHARGE_CENTER_ERROR_METHOD,
		// The Following is for dashboard callbacks ends

		LOCAL_NOTIFICATION_COMPLETE_METHOD, 
		TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD, 
		TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD, 
		TRANSACTION_PURCHASE_ITEM_ERROR_METHOD,
		SESSION_IS_VALIDE_METHOD
	}
	
	/**
	 * Values carried in the kick9_cocos2dx_method key. INIT_METHOD, CALLBACK_METHOD, EXIT_METHOD,
	 * LOGIN_METHOD and SET_CUSTOM_SERVICE_CALLBACK_METHOD are matched against incoming requests in
	 * handleMessageFromNative. Names such as ON_EXIT and the complete, cancel and error names are
	 * sent back through sendMessageToNative.
	 */
	private static final String INIT_METHOD = "kick9_cocos2dx_init_method";
	private static final String CALLBACK_METHOD = "kick9_cocos2dx_set_callback_method";
	private static final String FINISH_LOGIN_METHOD = "kick9_cocos2dx_finish_login_method";
	private static final String FINISH_LOGOUT_METHOD = "kick9_cocos2dx_finish_logout_method";
	private static final String FINISH_GAME_METHOD = "kick9_cocos2dx_finish_game_method";
	private static final String EXIT_METHOD = "kick9_cocos2dx_exit_method";
	private static final String ON_EXIT = "kick9_cocos2dx_on_exit_method";
	private static final String ON_COMFIRM_DIALOG_NEEDED = "kick9_cocos2dx_on_comfirm_dialog_needed_method";

	private static final String SET_CUSTOM_SERVICE_CALLBACK_METHOD = "kick9_cocos2dx_set_custom_service_callback_method";
	private static final String ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD = "kick9_cocos2dx_on_new_custom_service_messages_method";
	
	private static final String SET_SYSTEM_MESSAGES_CALLBACK_METHOD = "kick9_cocos2dx_set_system_messages_callback_method";
	private static final String ON_NEW_SYSTEM_MESSAGES_METHOD = "kick9_cocos2dx_on_new_system_messages_method";
	
	private static final String LOGIN_METHOD = "kick9_cocos2dx_login_method";
	private static final String GET_CURRENT_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_current_user_complete_method";
	private static final String GET_CURRENT_USER_ERROR_METHOD = "kick9_cocos2dx_get_current_user_error_method";
	private static final String GET_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_user_complete_method";
	private static final String GET_USER_ERROR_METHOD = "kick9_cocos2dx_get_user_error_method";
	private static final String GET_SESSION_COMPLETE_METHOD = "kick9_cocos2dx_get_session_complete_method";
	private static final String SESSION_IS_VALIDE_METHOD = "kick9_cocos2dx_session_is_valid_method";
	
	private static final String LOCAL_NOTIFICATION_COMPLETE_METHOD = "kick9_cocos2dx_local_notification_complete_method";
	
	private static final String TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD = "kick9_cocos2dx_transaction_purchase_item_complete_method";
	private static final String TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD = "kick9_cocos2dx_transaction_purchase_item_cancel_method";
	private static final String TRANSACTION_PURCHASE_ITEM_ERROR_METHOD = "kick9_cocos2dx_transaction_purchase_item_error_method";
	
	private static final String GET_BALANCE_COMPLETE_METHOD = "kick9_cocos2dx_get_balance_complete_method";
	private static final String GET_BALANCE_ERROR_METHOD = "kick9_cocos2dx_get_balance_error_method";
	
	private static final String DIRECT_CHARGE_COMPLETE_METHOD = "kick9_cocos2dx_direct_charge_complete_method";
	private static final String DIRECT_CHARGE_ERROR_METHOD = "kick9_cocos2dx_direct_charge_error_method";
	
	private static final String QQ_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_qq_share_complete_method";
	private static final String QQ_SHARE_ERROR_METHOD = "kick9_cocos2dx_qq_share_error_method";
	
	private static final String QZONE_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_qzone_share_complete_method";
	private static final String QZONE_SHARE_ERROR_METHOD = "kick9_cocos2dx_qzone_share_error_method";
	
	private static final String WEIXIN_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_weixin_share_complete_method";
	private static final String WEIXIN_SHARE_ERROR_METHOD = "kick9_cocos2dx_weixin_share_error_method";
	
	private static final String SINAWEIBO_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_sinaweibo_share_complete_method";
	private static final String SINAWEIBO_SHARE_ERROR_METHOD = "kick9_cocos2dx_sinaweibo_share_error_method";
	
	// DASHBOARD Callbacks
	private static final String DASHBOARD_USER_PROFILE_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_user_profile_complete_method";
	private static final String DASHBOARD_USER_PROFILE_ERROR_METHOD = "kick9_cocos2dx_dashboard_user_profile_error_method";
	private static final String DASHBOARD_GAME_LIST_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_game_list_complete_method";
	private static final String DASHBOARD_GAME_LIST_ERROR_METHOD = "kick9_cocos2dx_dashboard_game_list_error_method";
	private static final String DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_charge_center_complete_method";
	private static final String DASHBOARD_CHARGE_CENTER_ERROR_METHOD = "kick9_cocos2dx_dashboard_charge_center_error_method";
	
	private static final String TAG = "KNPlatformCocos2dxHelper";

	/**
	 * Single shared instance, created by getInstance. The constructor also replaces the static
	 * nativeHandler, so only one instance should ever exist.
	 */
	private static KNPlatformCocos2dxHelper helper = null;
	/**
	 * Creates the helper on the first call and returns that same object afterwards. The first call
	 * must run on a thread that has a Looper, such as the main thread, because the constructor
	 * builds a Handler with the no-argument constructor, and that constructor needs the current
	 * thread's Looper.
	 */
	public static KNPlatformCocos2dxHelper getInstance() {
		if (helper == null) {
			helper = new KNPlatformCocos2dxHelper();
		}
		return helper;
	}
	
	/**
	 * The what code that nativeHandler acts on. Messages with any other code fall to the default
	 * branch and do nothing.
	 */
	private static final int NATIVE_CPP_CALL = 99;
	private static Handler nativeHandler = null;
	
	/**
	 * The two envelope keys used in both directions: one holds the method name and the other an
	 * optional params object.
	 */
	private static String KNPLATFORM_COCOS2DX_METHOD = "kick9_cocos2dx_method";
	private static String KNPLATFORM_COCOS2DX_PARAMS = "kick9_cocos2dx_params";
	
	/**
	 * Stored by setActivity. It is read by init, by the runOnUiThread posts for dashboard
	 * requests, and by set_data, so it must be set before any of those run.
	 */
	private Activity activity = null;
	
	private KNPlatformCocos2dxHelper() {
		// The Handler is bound to the Looper of the thread that calls getInstance first, so
		// handleMessage runs on that thread.
		nativeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NATIVE_CPP_CALL:
					try {
						// msg.obj must be a KNPlatformCocos2dxMessage. Any other type throws
						// ClassCastException, and none of the catch clauses below handles it.
						KNPlatformCocos2dxMessage m = (KNPlatformCocos2dxMessage) msg.obj;
						// Calls the reflected method with the singleton as receiver and
						// methodParams as arguments. Bad arguments, access errors and exceptions
						// thrown inside the target are only printed as stack traces.
						m.methodToCall.invoke(KNPlatformCocos2dxHelper.getInstance(), m.methodParams);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Implemented in native code. It receives the JSON text that sendMessageToNative builds.
	 */
	private native static void handleMessageFromJava(String arg);

	/**
	 * Entry point for requests as JSON text. For example,
	 * {"kick9_cocos2dx_method":"kick9_cocos2dx_login_method"} runs kick9_cocos2dx_login_method
	 * with no params. Malformed JSON throws JSONException, which the outer catch prints. A message
	 * without the method key, or with a name that matches nothing below, is ignored.
	 */
	public static void handleMessageFromNative(String arg) {
		KLog.d(TAG, arg);
		try {
			if (arg == null) {
				return;
			}
			
			// The constructor throws JSONException on text that is not a JSON object. Control then
			// jumps to the outer catch.
			JSONObject msgBody = new JSONObject(arg);
			
			KNPlatformCocos2dxHelper helper = KNPlatformCocos2dxHelper.getInstance();
			
			if(msgBody.has(KNPLATFORM_COCOS2DX_METHOD)) {
				String methodName = msgBody.getString(KNPLATFORM_COCOS2DX_METHOD);
				
				JSONObject jsonObjParams = null;
				// getJSONObject throws if the key is missing or its value is not an object, and
				// that leaves jsonObjParams null. Handlers that read fields, such as init,
				// dashboard, direct charge and purchase, need this object to be present.
				try {
					jsonObjParams = msgBody.getJSONObject(KNPLATFORM_COCOS2DX_PARAMS);
				} catch (JSONException e) {
					// params are optional
				}
				// Names are compared with equals in order, and at most one branch runs. Some
				// branches compare against the constants and others against string literals, so
				// the accepted request names are exactly the strings written here.
				if(methodName.equals(INIT_METHOD)) {
					helper.kick9_cocos2dx_init_method(jsonObjParams);
				} else if(methodName.equals(CALLBACK_METHOD)) {
					helper.kick9_cocos2dx_set_callback_method();
				} else if(methodName.equals(EXIT_METHOD)) {
					helper.kick9_cocos2dx_exit_method();
				} else if(methodName.equals("kick9_cocos2dx_customize_method")) {
					helper.kick9_cocos2dx_customize_method();
				} else if(methodName.equals(SET_CUSTOM_SERVICE_CALLBACK_METHOD)) {
					helper.kick9_cocos2dx_set_custom_service_callback_method();
				} else if(methodName.equals("kick9_cocos2dx_set_system_message_callback_method")) {
					helper.kick9_cocos2dx_set_system_message_callback_method();
				} else if(methodName.equals(LOGIN_METHOD)) {
					helper.kick9_cocos2dx_login_method();
				} else if(methodName.equals("kick9_cocos2dx_get_current_user_method")) {
					helper.kick9_cocos2dx_get_current_user_method();
				} else if(methodName.equals("kick9_cocos2dx_get_session_method")) {
					helper.kick9_cocos2dx_get_session_method();
				} else if(methodName.equals("kick9_cocos2dx_local_notification_method")) {
					helper.kick9_cocos2dx_local_notification_method(jsonObjParams);
				} else if(methodName.equals("kick9_cocos2dx_local_notification_cancel_method")) {
					helper.kick9_cocos2dx_local_notification_cancel_method();
				} else if(methodName.equals("kick9_cocos2dx_dashboard_method")) {
					// The copy is needed because jsonObjParams is reassigned inside the try above,
					// so it is not effectively final and the anonymous Runnable could not capture
					// it directly.
					final JSONObject methodParams = jsonObjParams;
					// Runs the dashboard call on the Activity's UI thread instead of the calling
					// thread. If setActivity has not run, helper.activity is null and this line
					// throws.
					helper.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_dashboard_method(methodParams);
						}
					});
				} else if(methodName.equals("kick9_cocos2dx_show_dashboard_button_method")) {
					helper.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_show_dashboard_button_method();
						}
					});
				} else if(methodName.equals("kick9_cocos2dx_hide_dashboard_button_method")) {
					helper.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_hide_dashboard_button_method();
						}
					});
				} else if(methodName.equals("kick9_cocos2dx_get_balance_method")) {
					helper.kick9_cocos2dx_get_balance_method();
				} else if(methodName.equals("kick9_cocos2dx_direct_charge_method")) {
					helper.kick9_cocos2dx_direct_charge_method(jsonObjParams);
				} else if(methodName.equals("kick9_cocos2dx_transaction_purchase_item_method")) {
					helper.kick9_cocos2dx_transaction_purchase_item_method(jsonObjParams);
				} else if(methodName.equals("kick9_cocos2dx_adview_popup_ad_method")) {
					// Request names that match none of the branches, including the share names
					// handled above, produce no reply.
					helper.kick9_cocos2dx_adview_popup_ad_method(jsonObjParams);
				} else if(methodName.equals("kick9_cocos2dx_qq_share_method") ||
						methodName.equals("kick9_cocos2dx_qzone_share_method") ||
						methodName.equals("kick9_cocos2dx_weixin_share_method") ||
						methodName.equals("kick9_cocos2dx_sinaweibo_share_method")) {
					// share requests are ignored
				} else if(methodName.equals("kick9_cocos2dx_set_role_data_method")) {
					helper.kick9_cocos2dx_set_role_data_method(jsonObjParams);
				} else if(methodName.equals("kick9_cocos2dx_set_data_method")) {
					helper.kick9_cocos2dx_set_data_method(jsonObjParams);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Forwards the SDK's two exit outcomes to the native side as the ON_EXIT or
	 * ON_COMFIRM_DIALOG_NEEDED name, with no params.
	 */
	private void kick9_cocos2dx_exit_method() {
		KNPlatform.getInstance().exit(new KNPlatformListener.ExitCallback() {
			@Override
			public void onExit() {
				KNPlatformCocos2dxHelper.sendMessageToNative(ON_EXIT, null);
			}

			@Override
			public void onComfirmDialogNeeded() {
				KNPlatformCocos2dxHelper.sendMessageToNative(ON_COMFIRM_DIALOG_NEEDED, null);
			}
		});
	}
	
	/**
	 * Returns false for a null argument. For any other string it returns Session.isValid(), and
	 * the string's content is not read.
	 */
	public static boolean kick9_cocos2dx_session_is_valid_method(String str) {
		if (str != null) {
			return Session.isValid();
		} else {
			return false;
		}
	}
	
	/**
	 * Wraps a result in the same envelope used for requests and passes it to the native side. For
	 * example, sendMessageToNative(ON_EXIT, null) sends
	 * {"kick9_cocos2dx_method":"kick9_cocos2dx_on_exit_method"}. Every exception, including one
	 * from the native call, is caught and printed, so callers never see a failure.
	 */
	public static void sendMessageToNative(String methodName, JSONObject jsonObjParams) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(KNPLATFORM_COCOS2DX_METHOD, methodName);
			// kick9_cocos2dx_params
			jsonObj.put(KNPLATFORM_COCOS2DX_PARAMS, jsonObjParams);
			handleMessageFromJava(jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the position string to the integer that AdView.popupAd takes: "top" gives 1, "center"
	 * gives 0 and "bottom" gives 2. A missing position reads as the empty string, and it shows no
	 * ad, as does any other value.
	 */
	public void kick9_cocos2dx_adview_popup_ad_method(JSONObject jsonObject) {
		String position = jsonObject.optString("position");
		if (position.equals("top")) {
			AdView.popupAd(1);
		} else if (position.equals("center")) {
			AdView.popupAd(0);
		} else if (position.equals("bottom")) {
			AdView.popupAd(2);
		}
	}
	
	public void kick9_cocos2dx_customize_method() {
		KNPlatform.getInstance().customize();
	}
	
	/**
	 * Opens the dashboard page named by "page". A missing or empty page, "gamecenter", and any
	 * unrecognised value all open nothing.
	 */
	public void kick9_cocos2dx_dashboard_method(JSONObject jsonObject) {
		String page = jsonObject.optString("page");
		if (!TextUtils.isEmpty(page)) {
			if (page.equals("userprofile")) {
				Dashboard.launchUserProfile();
			} else if (page.equals("rechargecenter")) {
				Dashboard.launchRechargeCenter();
			} else if (page.equals("gamecenter")) {
				// gamecenter opens nothing
			} else if (page.equals("cschat")) {
				Dashboard.launchCustomServiceChatRoom();
			} else if (page.equals("feedback")) {
				Dashboard.launchFeedbackPage();
			} else if (page.equals("systemmessage")) {
				Dashboard.launchSystemMessage();
			}
		}
	}
	
	/**
	 * Only "orderid" and "productid" are copied into the ChargeItem. Missing keys become empty
	 * strings. On success the order id from the SDK callback is returned under "3rdorderid". On
	 * error a reply with no params is sent, so the native side only learns that the charge failed.
	 */
	public void kick9_cocos2dx_direct_charge_method(JSONObject jsonObject) {
		String orderId = jsonObject.optString("orderid");
		jsonObject.optString("orderid2");
		String productId = jsonObject.optString("productid");
		jsonObject.optLong("coinnumber");
		
		ChargeItem item = new ChargeItem();
		item.setOrderId(orderId);
		item.setProductId(productId);
		Charge.directChargeForGameCoin(item, new Charge.DirectChargeListener() {
			@Override
			public void onComplete(String orderId) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("3rdorderid", orderId);
					KNPlatformCocos2dxHelper.sendMessageToNative(DIRECT_CHARGE_COMPLETE_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				KNPlatformCocos2dxHelper.sendMessageToNative(DIRECT_CHARGE_ERROR_METHOD, null);
			}
		});
	}
	
	/**
	 * Reports the balance asynchronously. Success sends {"balance": n} under
	 * GET_BALANCE_COMPLETE_METHOD, and failure sends the error name with no params.
	 */
	public void kick9_cocos2dx_get_balance_method() {
		Balance.getBalance(new Balance.GetBalanceListener() {
			@Override
			public void onComplete(long balance) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("balance", balance);
					KNPlatformCocos2dxHelper.sendMessageToNative(GET_BALANCE_COMPLETE_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				KNPlatformCocos2dxHelper.sendMessageToNative(GET_BALANCE_ERROR_METHOD, null);
			}
		});
	}

	/**
	 * Success forwards the object returned by User.buildJson() unchanged as the params. Failure
	 * sends the error name with no params.
	 */
	public void kick9_cocos2dx_get_current_user_method() {
		People.getCurrentUser(new People.GetPeopleListener() {
			@Override
			public void onComplete(User people) {
				KNPlatformCocos2dxHelper.sendMessageToNative(GET_CURRENT_USER_COMPLETE_METHOD, people.buildJson());
			}
			
			@Override
			public void onError(Error error) {
				KNPlatformCocos2dxHelper.sendMessageToNative(GET_CURRENT_USER_ERROR_METHOD, null);
			}
		});
	}

	/**
	 * Replies synchronously with the current session id under "sessionid". If getSessionId returns
	 * null, put removes the key and the params object is empty.
	 */
	public void kick9_cocos2dx_get_session_method() {
		String sessionId = Session.getSessionId();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sessionid", sessionId);
			KNPlatformCocos2dxHelper.sendMessageToNative(GET_SESSION_COMPLETE_METHOD, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void kick9_cocos2dx_hide_dashboard_button_method() {
		Dashboard.hideDashboardButton();
	}
	
	/**
	 * Needs a params object containing "region" and "servertype", and each must match a constant
	 * of its enum once upper-cased; for example "cn" becomes "CN" before valueOf. A missing or
	 * unknown value makes valueOf throw IllegalArgumentException, which the JSONException handler
	 * in handleMessageFromNative does not catch.
	 */
	public void kick9_cocos2dx_init_method(JSONObject jsonObject) {
		KNInitConfiguration configuration = new KNInitConfiguration();
		configuration.setAppId(jsonObject.optString("appid"));
		configuration.setAppKey(jsonObject.optString("appkey"));
		configuration.setRegion(KNInitConfiguration.KNPlatformRegion.valueOf(jsonObject.optString("region").toUpperCase()));
		configuration.setServerMode(KNInitConfiguration.KNPlatformServerMode.valueOf(jsonObject.optString("servertype").toUpperCase()));
		KNPlatform.getInstance().init(activity, configuration);
	}
	
	public void kick9_cocos2dx_local_notification_cancel_method() {
		LocalNotification.cancel();
	}

	/**
	 * Copies the notification fields from params. Missing strings become "" and missing numbers
	 * become 0. When the notification fires, the stored callbackparams string is echoed back under
	 * the same key, so the native side can tell which notification fired.
	 */
	public void kick9_cocos2dx_local_notification_method(JSONObject jsonObject) {
		LocalNotificationItem localNotificationItem = new LocalNotificationItem();
		localNotificationItem.setTitle(jsonObject.optString("title"));
		localNotificationItem.setMessage(jsonObject.optString("message"));
		localNotificationItem.setBarMessage(jsonObject.optString("barmessage"));
		localNotificationItem.setNotifyId(jsonObject.optInt("notifyid"));
		localNotificationItem.setInterval(jsonObject.optInt("interval"));
		localNotificationItem.setCallbackParams(jsonObject.optString("callbackparams"));
		LocalNotification.set(localNotificationItem, new LocalNotificationListener() {
			@Override
			public void onNotified(String callbackParams) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("callbackparams", callbackParams);
					KNPlatformCocos2dxHelper.sendMessageToNative(LOCAL_NOTIFICATION_COMPLETE_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void kick9_cocos2dx_login_method() {
		KNPlatform.getInstance().login();
	}
	
	/**
	 * Registers the SDK's platform callback. Login results reach the native side through
	 * finishLogin here as userid, nickname and sessionid. Logout and game-finish events are sent
	 * with no params. The callback registered here forwards login results only once this request
	 * has been handled.
	 */
	public void kick9_cocos2dx_set_callback_method() {
		KNPlatform.getInstance().setKNPlatformCallback(new KNPlatformListener.PlatformCallback() {
			@Override
			public void finishLogin(String userId, String nickname, String sessionId) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("userid", userId);
					jsonObj.put("nickname", nickname);
					jsonObj.put("sessionid", sessionId);
					KNPlatformCocos2dxHelper.sendMessageToNative(FINISH_LOGIN_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void finishLogout() {
				KNPlatformCocos2dxHelper.sendMessageToNative(FINISH_LOGOUT_METHOD, null);
			}

			@Override
			public void finishGame() {
				KNPlatformCocos2dxHelper.sendMessageToNative(FINISH_GAME_METHOD, null);
			}
		});
	}
	
	/**
	 * On each count of new custom-service messages, sends {"number": n} to the native side.
	 */
	public void kick9_cocos2dx_set_custom_service_callback_method() {
		KNPlatform.getInstance().setKNPlatformCustomServiceCallback(new KNPlatformListener.PlatformCustomServiceCallback() {
			@Override
			public void onNewCustomeServiceMessages(long number) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("number", number);
					KNPlatformCocos2dxHelper.sendMessageToNative(ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Passes one key/value string pair, together with the stored Activity, to the channel manager.
	 * A missing key or value becomes an empty string.
	 */
	public void kick9_cocos2dx_set_data_method(JSONObject jsonObject) {
		KLog.d(TAG, jsonObject.toString());
		String key = jsonObject.optString("key");
		String value = jsonObject.optString("value");
		Kick9ChannelManager.getInstance().setData(activity, key, value);
		
	}
	
	/**
	 * Unlike the other handlers, this one reads camelCase keys such as "roleId" and "zoneName".
	 * Any key sent in lower case reads as an empty string.
	 */
	public void kick9_cocos2dx_set_role_data_method(JSONObject jsonObject) {
		KLog.d(TAG, jsonObject.toString());
		String roleId = jsonObject.optString("roleId");
		String roleName = jsonObject.optString("roleName");
		String roleLevel = jsonObject.optString("roleLevel");
		String zoneId = jsonObject.optString("zoneId");
		String zoneName = jsonObject.optString("zoneName");
		KNPlatform.getInstance().setRoleData(roleId, roleName, roleLevel, zoneId, zoneName);
	}
	
	/**
	 * Forwards each count of new system messages as {"number": n}, using the same shape as the
	 * custom-service callback.
	 */
	public void kick9_cocos2dx_set_system_message_callback_method() {
		KNPlatform.getInstance().setKNPlatformSystemMessageCallback(new KNPlatformListener.PlatformSystemMessageCallback() {
			@Override
			public void onNewSystemMessages(long number) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("number", number);
					KNPlatformCocos2dxHelper.sendMessageToNative(ON_NEW_SYSTEM_MESSAGES_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void kick9_cocos2dx_show_dashboard_button_method() {
		Dashboard.showDashboardButton();
	}
	
	/**
	 * Builds a BillingItem from params. "thirdbillingid" goes to ThirdBillingId, "quantity" to
	 * Quantity and "description" to Description, and missing numbers default to 0.
	 */
	public void kick9_cocos2dx_transaction_purchase_item_method(JSONObject jsonObject) {
		String thirduid = jsonObject.optString("thirdbillingid");
		String productid = jsonObject.optString("productid");
		String productname = jsonObject.optString("productname");
		long unitprice = jsonObject.optLong("unitprice");
		long coin = jsonObject.optLong("quantity");
		String extinfo = jsonObject.optString("description");
		BillingItem item = new BillingItem();

		item.setProductId(productid);
		item.setProductName(productname);
		item.setDescription(extinfo);
		item.setQuantity(coin);
		item.setUnitPrice(unitprice);
		item.setThirdBillingId(thirduid);
		// Exactly one of three reply names is sent per outcome. Only completion carries params,
		// namely {"transactionid": id}; cancel and error send the name alone.
		Transaction.purchaseItem(item, new Transaction.ApplyTransacationListener() {
			@Override
			public void onComplete(String transactionId) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("transactionid", transactionId);
					KNPlatformCocos2dxHelper.sendMessageToNative(TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				KNPlatformCocos2dxHelper.sendMessageToNative(TRANSACTION_PURCHASE_ITEM_ERROR_METHOD, null);
			}
			
			@Override
			public void onCancel() {
				KNPlatformCocos2dxHelper.sendMessageToNative(TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD, null);
			}
		});
	}
}
