/*
 * Runs the SDK's sign-in, sign-out and session-refresh requests through one shared controller,
 * each sent as a GET through the shared Volley queue and answered as JSON. Each login path
 * (channel, guest, username and password, saved token, third party) builds a request model and
 * reads a "status" object. When its error is 0 it saves uid, nickname, login token and expiry to
 * preferences and to VariableManager, then calls the LOGIN platform callback and analytics. Logout
 * goes either to the channel manager or to the server, and the server path clears local state on
 * both success and failure. A Timer calls updateSessionId at a fixed period to refresh the session
 * id and its expiry, and records whether the last refresh failed.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.KNPlatformListener.PlatformCallback;
import com.ixnovio.platform.KNPlatformListener.TYPE;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.ChannelRequestModel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.lang.PlatformNotInitException;
import com.ixnovio.platform.login.easylogin.EasyLoginView;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel.GENDER;
import com.ixnovio.platform.login.model.AccountLoginModel;
import com.ixnovio.platform.login.model.EasyLoginModel;
import com.ixnovio.platform.login.model.LogoutModel;
import com.ixnovio.platform.login.model.SessionIdModel;
import com.ixnovio.platform.login.model.ThirdLoginRequestModel;
import com.ixnovio.platform.login.model.TokenLoginModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance per process, obtained through getInstance. Its mutable fields (timer,
 * loadingDialog, isSessionRequestFailed) are written from Volley callbacks, UI-thread runnables
 * and the timer-driven refresh, so a change to one flow can affect another.
 */
public class LoginController {
	/**
	 * Created lazily on the first getInstance call and never reset afterwards.
	 */
	private static LoginController instance = null;
	private static final String TAG = "LoginController";
    private BindView bindView = null;
	/**
	 * Starts true, so the session counts as failed until a refresh returns error 0. Every other
	 * refresh outcome sets it back to true.
	 */
	private boolean isSessionRequestFailed = true;
    /**
     * Session refresh base, in seconds. The timer period derived from it is 3600 * 1000 / 4 * 3 =
     * 2,700,000 ms, which is 45 minutes.
     */
    private static final long expireTime = 60*60;

    private LoginController() {
    }

    /**
     * Resets every trace of the signed-in user: preferences first, then the in-memory values, then
     * the cookies of the four platform domains. Both logout_ outcomes call it.
     */
    private void clearUserInfo(Context context) {
    	PreferenceUtils.clearPreference(context);
    	VariableManager.getInstance().clear();
    	// Set explicitly after clear() so the weak-account flag reads false, whatever clear() does
    	// to it.
    	VariableManager.getInstance().setWeakAccount(false);
    	// Each domain's cookie is overwritten with an empty value rather than removed one by one.
    	CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(Constants.PF_LOGIN_DOMAIN, "");
        cookieManager.setCookie(Constants.PF_DOMAIN, "");
        cookieManager.setCookie(Constants.CHARGE_DOMAIN, "");
        cookieManager.setCookie(Constants.OPEN_PF_DOMAIN, "");
        // CookieSyncManager.getInstance throws unless createInstance has run first. sync() then
        // flushes the emptied cookies to storage.
        CookieSyncManager.createInstance(KNPlatform.getInstance().getRootActivity());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 单例获取LoginController
     */
    public static LoginController getInstance() {
        // The lock on the class keeps two threads from each creating an instance.
        synchronized (LoginController.class) {
            if (instance == null) {
                instance = new LoginController();
            }
            return instance;
        }
    }

    /**
     * 失败重试token登陆
     * @param token
     */
    private void retryLoginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        // Both texts are looked up by resource name against the root activity.
        String title =  KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_common_dialog_retry_text");
        String message = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_retry_by_network_error");
        // The dialog is not cancelable. Pressing its first button runs loginByToken again with the
        // same arguments, and a failure there opens a new retry dialog, so retries go on for as
        // long as the user keeps pressing.
        CommonDialog dialog = new CommonDialog(KNPlatform.getInstance().getRootActivity(), title, "", message, false) {
            @Override
            public void onFirst() {
                loginByToken(token, uid, isAsyncLogin);
            }
        };
        dialog.show();
    }
	
    /**
     * 渠道登录
     * @param activity
     */
    public void channelLogin(final Activity activity,HashMap<String,Object> map) {

        // Basic parameters go in first, then the caller's map entries, then the final URL is
        // logged.
        ChannelRequestModel model = new ChannelRequestModel();
        model.setBasicParams();
        model.setParams(map);
        KLog.d(TAG, model.toUrl());
        // 初始化请求 
        RequestQueue queue = SharedRequestQueue.get(activity);
        
        // 显示菊花转转
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Assigns the shared loadingDialog field on the UI thread. The dismiss calls
					// below act on whatever dialog the field holds when they run.
					loadingDialog = new CustomProgressDialog(activity);
		        	loadingDialog.setCancelable(false);
		        	loadingDialog.setCanceledOnTouchOutside(false);
		        	loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        // 构造错误监听 
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 取消菊花转
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// If this runs while the field is still null, the NullPointerException
							// is caught and printed.
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// A network failure only hides the spinner. No dialog or callback reports it.
				error.printStackTrace();
			}
		};

        // 构造请求
        queue.add(new JsonObjectRequest(Method.GET,
                                model.toUrl(),
                                (JSONObject) null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                    	// The spinner is dismissed before the body is parsed,
                                    	// whatever the outcome.
                                    	KLog.d(TAG, response.toString());
                                    	// 取消菊花转
        								activity.runOnUiThread(new Runnable() {
        									
        									@Override
        									public void run() {
        										try {
        								        	loadingDialog.dismiss();
        										} catch (Exception e) {
        											e.printStackTrace();
        										}
        									}
        								});

        						        // A successful reply looks like
        						        // {"status":{"error":0,"msg":...,"uid":...}}. When
        						        // "status" is missing, the generic server-error dialog is
        						        // shown.
        						        if (response.has("status")) {
        						        	// 判断是否有error、msg字段
        						        	final JSONObject json = response.optJSONObject("status");
        						        	// Both "error" and "msg" must be present. If either is
        						        	// missing the reply is treated as a server error, even
        						        	// when error would be 0.
        						        	if (json.has("error") && json.has("msg")) {
        						        		if (json.optInt("error") == 0) {
        						        			// 字段全，请求成功
        						        			String userId = json.optString("uid");
                                					String nickName = json.optString("nickname");
                                					String msg = json.optString("msg");
                                					String token = json.optString("login_token");
                                					// Token expiry is stored as the raw string,
                                					// unparsed.
                                					String tokenExpp = json.optString("expire_t1");
                                					String seesionId = json.optString("session_id");
                                					String sessionExp = json.optString("expire_t2");
                                					String weak = json.optString("isweak");
                                			        String get_app_id = VariableManager.getInstance().getAppId();
                                			        // The current app id is saved with the user so the
                                			        // stored login belongs to a known app.
                                			        PreferenceUtils.saveString(activity, "app_id", get_app_id);
                                			        PreferenceUtils.saveString(activity, "user_id", userId);
                                			        PreferenceUtils.saveString(activity, "nickname", nickName);
                                			        PreferenceUtils.saveString(activity, "login_token", token);
                                			        PreferenceUtils.saveString(activity, "token_expire_time", tokenExpp);
                                			        PreferenceUtils.saveString(activity, "message", msg);
                                			        VariableManager.getInstance().setUserId(userId);
                                			        VariableManager.getInstance().setToken(token);
                                			        VariableManager.getInstance().setNickname(nickName);
                                			        VariableManager.getInstance().setSessionId(seesionId);
                                			        // Long.valueOf throws NumberFormatException inside
                                			        // the listener when expire_t2 is empty or not
                                			        // numeric. In that case the callback, analytics and
                                			        // finish below never run.
                                			        VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExp));
                                			        // optString turns a numeric 1 into "1", so both JSON
                                			        // 1 and "1" mark a weak account. Any other value
                                			        // clears the flag.
                                			        if(weak.equals("1")){
                                							VariableManager.getInstance().setWeakAccount(true);
                                						}else{
                                							VariableManager.getInstance().setWeakAccount(false);
                                						}
                                			       // The LOGIN callback runs only after preferences and
                                			       // VariableManager are filled, so the callback can
                                			       // read the new session from them.
                                			       PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                			        if(cb != null) {
                                			        	cb.finishLogin(userId, nickName, seesionId);
                                			        }
                                			        LYPlatformAnalytics.onUserLogin(activity, userId);
        					                		// Advertising login tracking fires only when the
        					                		// configured server mode is PRODUCTION.
        					                		if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNPlatformServerMode.PRODUCTION){
        					                			HashMap<String, Object> params = new HashMap<String, Object>();
        					                			params.put("userid", userId);
        					                			Kick9AdvertiseManager.getInstance().onLogin(params);
        					                		}
        					                		// The channel pid is attached to the
        					                		// login_by_channel event so the event records which
        					                		// channel was used.
        					                		Channel c = new Channel();
        					                		String pid = c.getPid();
        						                	HashMap<String, Object> eventParams = new HashMap<String, Object>();
        						                	eventParams.put("pid", pid);
        						                	LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
        						                	LYPlatformAnalytics.onEvent(activity, "login_by_channel", eventParams);
        						                    // Closes the login activity, then shows the toast.
        						                    activity.finish();
                                					UIUtils.showToast();
        						        		} else if (json.optInt("error") >= 1 && json.optInt("error") < 20) {
        					                		// 改成未登录状态
        						        			LoginController.getInstance().logout(activity, null);
        					                	} else {
        						        			// Error 0 means success and errors 1 to 19 log the
        						        			// user out. Any other code, negative or 20 and up,
        						        			// shows the server's msg, or an empty text when msg
        						        			// is blank.
        						        			CommonDialog.onErrorCode(activity, TextUtils.isEmpty(json.optString("msg")) ? "" : json.optString("msg"));
        						        		}
        						        	} else {
        						        		// 字段有问题，请求失败
        						        		CommonDialog.onServerError(activity);
        						        	}
        						        } else {
        						        	// The same server-error dialog is used when the whole
        						        	// "status" object is absent.
        						        	CommonDialog.onServerError(activity);
        						        }
                                    }
                                },
                                errorListener));
        
    }

    /**
     * 清除timer
     */
    public void clear() {
        // Stops the session-refresh timer and drops it. A later scheduleSessionUpdate(false)
        // builds a fresh one.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
	
    /**
     * 快速登陆
     * @param activity
     */
	public void easyLogin(final Activity activity, final Handler handler, final boolean isAsyncLogin) {
		// 先判断本地文件中是否存有弱账号信息
		String weakAccount = SdcardHelper.loadWeakAccount(activity);
		// A guest account saved earlier is reused before asking the server for a new one.
		if (!TextUtils.isEmpty(weakAccount)) {
			// The saved value has the form account###password. split takes a regex, but '#' has no
			// special meaning there, so the text splits on the literal three characters.
			String[] ass = weakAccount.split("###");
			String account = ass[0];
			String pwd = ass[1];
			// Only a saved account exactly 8 characters long with a password of at least 6 is
			// reused. For example "12345678###abcdef" logs in directly, while a 7-character
			// account falls through to requesting a new guest.
			if (account.length() == 8 && pwd.length() >= 6) {
				// 如果登录过，并且格式满足，直接用他来登录
				loginByAccount(activity, handler, account, pwd, isAsyncLogin);
				return;
			}
		}
		// Asks the server to create a new guest account, which comes back as uname and pwd.
		EasyLoginModel model = new EasyLoginModel();
        model.setBasicParams();
        KLog.d(TAG, model.toUrl());
        // 初始化请求 
        RequestQueue queue = SharedRequestQueue.get(activity);
        // The new guest account is saved first; an async login signs in with it at once, otherwise
        // its name and password are shown and the start button signs in.
        queue.add(new JsonObjectRequest(Method.GET, model.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						JSONObject json = response.optJSONObject("status");
						// Unlike the other paths, a null "status" is checked here. A missing or
						// non-zero error is reported only for interactive calls.
						if (json != null && json.has("error") && json.optInt("error") == 0) {
							String account = json.optString("uname");
							String pwd = json.optString("pwd");
							// Saved before logging in, so the next easyLogin reuses this account
							// even if the login below fails.
							SdcardHelper.saveWeakAccount(activity, account, pwd);
							if (isAsyncLogin) {
								loginByAccount(activity, handler, account, pwd, true);
							} else {
								((KNPlatformLoginActivity) activity).preLoginDialog.dismiss();
								// The interactive path requires the activity to be
								// KNPlatformLoginActivity. It dismisses that activity's
								// preLoginDialog, then replaces the content with a view that shows
								// the credentials.
								EasyLoginView view = new EasyLoginView((KNPlatformLoginActivity) activity, handler, account, pwd);
								view.createView();
								activity.setContentView(view.getFrameBound(), view.getParams());
							}
						} else if (!isAsyncLogin) {
							// Async failures stay silent, so a background guest login gives no
							// feedback.
							CommonDialog.onServerError(activity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Request errors raise a dialog only for interactive calls and are always
						// printed.
						if (!isAsyncLogin)
							CommonDialog.onRequsetError(activity);
						error.printStackTrace();
					}
				}));
	}
	
	/**
	 * The value set by updateSessionId: false only after the most recent refresh returned error 0.
	 */
	public boolean isSessionRequestFailed() {
		return isSessionRequestFailed;
	}

	/**
	 * 用户名密码账号登陆
	 * 
	 * @param activity
	 * 
	 */
	public void loginByAccount(final Activity activity, final Handler handler,
			final String uname, final String pwd, final boolean isAsyncLogin) {
		// Credentials go into the request model. The outcome is reported through the handler,
		// dialogs, the LOGIN callback and VariableManager.
		AccountLoginModel model = new AccountLoginModel();
		model.setBasicParams();
		model.setUsername(uname);
		model.setPassword(pwd);
		// 初始化请求
		RequestQueue queue = SharedRequestQueue.get(activity);
		// k9_autologin is looked up by name. If the resource is absent, getIdentifier returns 0
		// and getString throws Resources.NotFoundException.
		String autoLogin = activity.getString(activity.getResources()
				.getIdentifier("k9_autologin", "string",
						activity.getPackageName()));

		// With auto-login set to "1", message 8 goes out before the request and message 9 after it
		// ends. Elsewhere in this code, 9 is marked as the point where the spinner is hidden.
		if (!isAsyncLogin && "1".equals(autoLogin))

			handler.sendEmptyMessage(8);

		// 构造错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The flag is read again here rather than captured, so the resource must still
				// resolve when the callback runs.
				String autoLogin = activity.getString(activity.getResources()
						.getIdentifier("k9_autologin", "string",
								activity.getPackageName()));

				// Async logins fail silently. Interactive ones send the closing 9 under auto-login
				// and then show a request-error dialog.
				if (!isAsyncLogin) {
					if ("1".equals(autoLogin))
						handler.sendEmptyMessage(9);

					CommonDialog.onRequsetError(activity);
				}
				error.printStackTrace();
			}
		};

		// 构造请求
		queue.add(new JsonObjectRequest(Method.GET, model.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String autoLogin = activity.getString(activity
								.getResources().getIdentifier("k9_autologin",
										"string", activity.getPackageName()));

						// Under auto-login the activity is finished before the body is checked, so
						// any later error dialog is built on a finishing activity.
						if (!isAsyncLogin && "1".equals(autoLogin)) {
							handler.sendEmptyMessage(9);
							activity.finish();
						}
						KLog.d(TAG, response.toString());
						// Same reply shape as the channel login: a "status" object that must carry
						// both "error" and "msg".
						if (response.has("status")) {
							JSONObject json = response.optJSONObject("status");
							if (json.has("error") && json.has("msg")) {
								if (json.optInt("error") == 0) {
									// 字段全，请求成功
									String userId = json.optString("uid");
									String nickName = json.optString("nickname");
									String msg = json.optString("msg");
									String token = json
											.optString("login_token");
									String tokenExpp = json
											.optString("expire_t1");
									String seesionId = json
											.optString("session_id");
									String sessionExp = json
											.optString("expire_t2");
									// Read as an int here, so only a numeric 1 or the text "1"
									// counts as weak.
									int userWeak = json.optInt("isweak");
									// The bind prompt is suppressed for this many hours after the
									// last one. If the key is missing, optDouble gives NaN, f1 <=
									// NaN is false, and the prompt is shown every time.
									double bindPop = json.optDouble("weak_pop_time_limit");
									String get_app_id = VariableManager
											.getInstance().getAppId();
									PreferenceUtils.saveString(activity,
											"app_id", get_app_id);
									PreferenceUtils.saveString(activity,
											"user_id", userId);
									PreferenceUtils.saveString(activity,
											"nickname", nickName);
									PreferenceUtils.saveString(activity,
											"login_token", token);
									PreferenceUtils.saveString(activity,
											"token_expire_time", tokenExpp);
									PreferenceUtils.saveString(activity,
											"message", msg);
									VariableManager.getInstance().setUserId(
											userId);
									VariableManager.getInstance()
											.setToken(token);
									VariableManager.getInstance().setNickname(
											nickName);
									VariableManager.getInstance().setSessionId(
											seesionId);
									// Long.valueOf throws when expire_t2 is not numeric, which
									// skips the callback and everything after it.
									VariableManager
											.getInstance()
											.setSessionExpireTime(
													Long.valueOf(sessionExp));

									// The callback fires before the weak-account check, so the
									// host app sees the login even when a bind prompt follows.
									PlatformCallback cb = KNPlatformListener
											.getInstance().getPlatformCallback(
													TYPE.LOGIN);
									if (cb != null) {
										cb.finishLogin(userId, nickName,
												seesionId);
									}
									LYPlatformAnalytics.onUserLogin(activity,
											userId);
									// Advertising login tracking fires only on the production
									// server.
									if (KNPlatform
											.getInstance()
											.getConfiguration()
											.getServerMode() == KNPlatformServerMode.PRODUCTION) {
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("userid", userId);
										Kick9AdvertiseManager.getInstance()
												.onLogin(params);
									}
									LYPlatformAnalytics.onEvent(activity,
											"login_by_kick9_account", null);
									LYPlatformAnalytics.onEvent(activity,
											"enter_kick9", null);
									// Only interactive logins look at the weak flag and may prompt
									// the user to bind the guest account.
									if (!isAsyncLogin) {
										if (userWeak == 1) {
											VariableManager.getInstance().setWeakAccount(true);
											// 先判断自己是不是在规定的超时时间内
											Long loadLongBT = PreferenceUtils.loadLong(activity, "bind_time", 0L);
											Long loadLongNow = System.currentTimeMillis();
											if (loadLongBT != 0) {
												Long subNow = loadLongNow - loadLongBT;
												// Converts elapsed milliseconds to hours. For
												// example 5,400,000 ms gives 1.5, so with a limit of
												// 2 the method returns without prompting.
												float f1 = subNow/(60f*60f*1000f);
												KLog.d(TAG, f1 + "");
												KLog.d(TAG, bindPop + "");
												// The limit is inclusive here, so an elapsed time
												// exactly equal to it still suppresses the prompt.
												if (f1 <= bindPop) {
													// 在规定的时间内
													return;
												}
											}
											
											// The guest credentials travel in the message data so
											// the login activity can show them in the bind view.
											Bundle bundle = new Bundle();
											bundle.putString("account", uname);
											bundle.putString("pwd", pwd);
											Message msg2 = new Message();
											msg2.what = KNPlatformLoginActivity.SHOW_BIND;
											msg2.setData(bundle);
											// The prompt itself is shown by whoever handles
											// SHOW_BIND on this handler.
											handler.sendMessage(msg2);
											// 保存当前时间数据
											PreferenceUtils.saveLong(activity, "bind_time", loadLongNow);
										} else {
											VariableManager.getInstance().setWeakAccount(false);
											if (isAsyncLogin)
												UIUtils.showToast();
										}
									} else {
										// Async logins set the weak flag to false whatever isweak
										// says.
										VariableManager.getInstance().setWeakAccount(false);
										if (isAsyncLogin)
											UIUtils.showToast();
									}
								} else {
									// Error 31 deletes the saved guest credentials, so the next
									// easyLogin requests a new account instead of retrying them.
									if (json.optInt("error") == 31) {
										SdcardHelper.removeWeakAccount(activity);
									}
									// Interactive calls show the server's msg. Async calls only
									// lose the saved account on error 31.
									if (!isAsyncLogin)
										CommonDialog
												.onErrorCode(
														activity,
														TextUtils.isEmpty(json
																.optString("msg")) ? ""
																: json.optString("msg"));
								}
							} else {
								// 字段有问题，请求失败
								if (!isAsyncLogin)
									CommonDialog.onServerError(activity);
							}
						} else {

							// A reply without "status" is a server error, shown only for
							// interactive calls.
							if (!isAsyncLogin)
								CommonDialog.onServerError(activity);
						}
					}
				}, errorListener));
	}

	/**
	 * token登录
	 * @param token
	 * @param uid
	 */
	public void loginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        // Logs in again with a saved token and uid. All network failures and malformed replies
        // lead to the retry dialog rather than a plain error.
        TokenLoginModel model = new TokenLoginModel();
        model.setBasicParams();
        model.setLoginToken(token);
        model.setUid(uid);
		KLog.d(TAG, model.toUrl());

        // 初始化请求 
		final Activity activity = KNPlatform.getInstance().getRootActivity();
        RequestQueue queue = SharedRequestQueue.get(activity);
        
        // 显示菊花转转
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The spinner is shown only for interactive calls. It uses the same
					// loadingDialog field as channelLogin.
					if (!isAsyncLogin) {
						loadingDialog = new CustomProgressDialog(activity);
			        	loadingDialog.setCancelable(false);
			        	loadingDialog.setCanceledOnTouchOutside(false);
			        	loadingDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        // 构造错误监听 
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 取消菊花转
				try {
					// Hiding the spinner is posted to the UI thread, and the retry dialog is built
					// right after.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if (!isAsyncLogin) {
									loadingDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 重试Token登陆
				retryLoginByToken(token, uid, isAsyncLogin);
				// The retry dialog opens for async calls as well, so a background token login can
				// still interrupt the user.
				error.printStackTrace();
			}
		};

        // 构造请求
        queue.add(new JsonObjectRequest(Method.GET,
                                model.toUrl(),
                                (JSONObject) null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                    	// The spinner is hidden before parsing, as in the error
                                    	// path.
                                    	KLog.d(TAG, response.toString());
                                    	// 取消菊花转
        								activity.runOnUiThread(new Runnable() {
        									
        									@Override
        									public void run() {
        										try {
        											if (!isAsyncLogin) {
        												loadingDialog.dismiss();
        											}
        										} catch (Exception e) {
        											e.printStackTrace();
        										}
        									}
        								});

        						        // Unlike the other logins, a missing "status" or a missing
        						        // "error" or "msg" does not show a server error. The user
        						        // is offered the retry dialog instead.
        						        if (response.has("status")) {
        						        	// 判断是否有error、msg字段
        						        	final JSONObject json = response.optJSONObject("status");
        						        	if (json.has("error") && json.has("msg")) {
        						        		// Error 0 is success and any positive error logs the
        						        		// user out. Negative codes fall to the retry dialog.
        						        		if (json.optInt("error") == 0) {
                                					String userId = json.optString("uid");
                                					String nickName = json.optString("nickname");
                                					String msg = json.optString("msg");
                                					// This local token shadows the method parameter. The
                                					// retry calls outside this block still resend the
                                					// original token, not the new one.
                                					String token = json.optString("login_token");
                                					String tokenExpp = json.optString("expire_t1");
                                					String seesionId = json.optString("session_id");
                                					String sessionExp = json.optString("expire_t2");
                                					int userWeak = json.optInt("isweak");
                                					double bindPop = json.optDouble("weak_pop_time_limit");
                                			        String get_app_id = VariableManager.getInstance().getAppId();
                                			        PreferenceUtils.saveString(activity, "app_id", get_app_id);
                                			        PreferenceUtils.saveString(activity, "user_id", userId);
                                			        PreferenceUtils.saveString(activity, "nickname", nickName);
                                			        PreferenceUtils.saveString(activity, "login_token", token);
                                			        PreferenceUtils.saveString(activity, "token_expire_time", tokenExpp);
                                			        PreferenceUtils.saveString(activity, "message", msg);
                                			        VariableManager.getInstance().setUserId(userId);
                                			        VariableManager.getInstance().setToken(token);
                                			        VariableManager.getInstance().setNickname(nickName);
                                			        VariableManager.getInstance().setSessionId(seesionId);
                                			        // Long.valueOf throws when expire_t2 is not numeric,
                                			        // which stops the callback and analytics below.
                                			        VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExp));
                                					if(userWeak==1){
                            							VariableManager.getInstance().setWeakAccount(true);
                            						}else{
                            							VariableManager.getInstance().setWeakAccount(false);
                            						}
                                			        PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                			        if(cb != null) {
                                			        	cb.finishLogin(userId, nickName, seesionId);
                                			        }
                                			        LYPlatformAnalytics.onUserLogin(activity, userId);
        					                		if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNPlatformServerMode.PRODUCTION) {
        					                			HashMap<String, Object> params = new HashMap<String, Object>();
        					                			params.put("userid", userId);
        					                			Kick9AdvertiseManager.getInstance().onLogin(params);
        					                		}
        					                    	// The toast is shown for every successful token
        					                    	// login, async or not.
        					                    	UIUtils.showToast();
        					                		
        					                		// 查看用何种方式进行的登录
        					                		String pid = PreferenceUtils.loadString(activity, "pid", "");
        					                		if (pid.equals(KNInitConfiguration.facebookPid)) {
            				                			LYPlatformAnalytics.onEvent(activity, "login_by_facebook", null); 
            				                		}  else if (pid.equals(KNInitConfiguration.twitterPid)) {
            				                			LYPlatformAnalytics.onEvent(activity, "login_by_twitter", null);
            				                		} else if (pid.equals(KNInitConfiguration.googlePlusPid)) {
            				                			LYPlatformAnalytics.onEvent(activity, "login_by_googleplus", null);
            				                		}else{
            				                			LYPlatformAnalytics.onEvent(activity, "login_by_kick9_account", null);
            				                		}
        						                	LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
        						                	// Sets the weak flag again for the bind-prompt path.
        						                	// The same value was already set above.
        						                	if(userWeak==1){
            					                			VariableManager.getInstance().setWeakAccount(true);		
                        									// 先判断自己是不是在规定的超时时间内
                        									Long loadLongBT = PreferenceUtils.loadLong(activity, "bind_time", 0L);
                        									Long loadLongNow = System.currentTimeMillis();
                        									if (loadLongBT != 0) {
                        										Long subNow = loadLongNow - loadLongBT;
                        										float f1 = subNow/(60f*60f*1000f);
                        										// Here the limit is exclusive (<), unlike the <=
                        										// check in loginByAccount.
                        										if (f1 < bindPop) {
                        											// 在规定的时间内
                        											return;
                        										}
                        									}
                        									
                        									// Async logins never prompt. Interactive ones prompt
                        									// only when a saved guest account has a non-empty
                        									// name and password.
                        									if(!isAsyncLogin){
	                        									// 判断是否存有弱用户的本地账号
	                        									String weakAccount = SdcardHelper.loadWeakAccount(activity);
	                        									if (!TextUtils.isEmpty(weakAccount)) {
	                        										String[] ass = weakAccount.split("###");
	                        										String account = ass[0];
	                        										String pwd = ass[1];
	                        										if (!account.isEmpty() && !pwd.isEmpty()) {
	                        											// k9_hide_dashboard is optional. When it is absent,
	                        											// getIdentifier returns 0 and the prompt is shown.
	                        											// When it reads "1" the method returns, and
	                        											// bind_time is not updated.
	                        											int id = activity
	                        													.getResources()
	                        													.getIdentifier("k9_hide_dashboard", "string", activity.getPackageName());
	                        											if (id > 0) {
	                        												String projectSetting = activity.getString(id);
	                        												if ("1".equals(projectSetting)) {
	                        													// 不要显示绑定提示
	                        													return;
	                        												}
	                        											}
	                        											// The dialog gets the server nickname together with
	                        											// the locally saved guest password.
	                        											BindView.showDialog(activity, nickName, pwd);
	                        											// 保存当前时间数据
	                        											PreferenceUtils.saveLong(activity, "bind_time", loadLongNow);
	                        										}
	                        									}
                        									}
        						                	}else{
        						                		VariableManager.getInstance().setWeakAccount(false);
        						                	}
                                		} else if (json.optInt("error") >= 1) {
        					                		// 改成未登录状态
        					                		LoginController.getInstance().logout(activity, null);
        					                	} else
                                					retryLoginByToken(token, uid, isAsyncLogin);
        						        	} else
            					        		retryLoginByToken(token, uid, isAsyncLogin);
        						        } else
        					        		retryLoginByToken(token, uid, isAsyncLogin);
                                    }
                                },
                                errorListener));
	}
	
	/**
	 * 登出操作 
	 * @param activity 
	 */
	public void logout(final Activity activity,final Handler handler) {
		// Throws unless KNPlatform.init has completed, so logout is refused before initialization.
		if (!KNPlatform.getInstance().isInit()) {
			throw new PlatformNotInitException("Not invoke KNPlatform.init(...) yet");
		}
		Channel c = new Channel();
		String pid = c.getPid();
		// Any real channel pid hands logout to the channel manager. Only the placeholder pid uses
		// the platform server through logout_.
		if (!pid.equals("kick9_channel_place_holder")){
			Kick9ChannelManager.getInstance().logout(activity,handler);
		} else
		logout_(activity, handler);
	}
	
	/**
	 * 登出操作
	 * @param handler
	 */
	public void logout_(final Activity activity,final Handler handler) {
		// A saved token and uid are required. If either is empty, for example after a previous
		// logout cleared preferences, PlatformNotInitException is thrown.
		String loginToken = PreferenceUtils.loadString(activity, "login_token", "");
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(uid)) {
        	throw new PlatformNotInitException("Not invoke KNPlatform.login(...) yet");
        }       
        LogoutModel model = new LogoutModel();
        model.setBasicParams();
        model.setUid(uid);
        model.setLoginToken(loginToken);
        KLog.d(TAG, model.toUrl());

        // 初始化请求 
        RequestQueue queue = SharedRequestQueue.get(activity);
        // Unlike the login paths, the spinner is a local dialog, so overlapping logouts do not
        // dismiss each other's dialog. It is shown directly on the calling thread.
        final CustomProgressDialog loadingDialog = new CustomProgressDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // 构造错误监听
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 取消转圈框
				try {
		        	loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed request still clears local state and reports logout, so the user is
				// always signed out on this device.
				clearUserInfo(activity);
                final PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
			    if(cb != null) {
			      // The LOGOUT callback is posted to the root activity's UI thread.
			      KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cb.finishLogout();
					}
				});
		      	}
				error.printStackTrace();
			}
		};
        
        // 构造请求
        queue.add(new JsonObjectRequest(Method.GET,
                                model.toUrl(),
                                (JSONObject) null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                    	KLog.d(TAG, response.toString());
                                    	// 取消转圈框
										try {
						                	loadingDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
                                		// The reply body is logged but not examined. Any answer
                                		// counts as a successful logout.
                                		clearUserInfo(activity);
                                		PlatformCallback cb = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                                		if(cb != null) {
                                			// The final copy lets the UI-thread runnable capture
                                			// the callback.
                                			final PlatformCallback finalCallback = cb;
                                			KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													finalCallback.finishLogout();
												}
											});
                                		}

                                    }
                                },
                                errorListener));
	}

	/**
	 * A non-daemon Timer is created with the instance. scheduleSessionUpdate replaces it, and
	 * clear or a cancel request drops it.
	 */
	private Timer timer = new Timer(false);
	
	/**
	 * 定时更新sessionId 
	 * @param isCancel 是否解除timer
	 */
	public void scheduleSessionUpdate(boolean isCancel) {
		// Cancelling drops the timer reference, so clear() and later cancels see null and do
		// nothing.
		if (isCancel) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			// A cancelled Timer cannot take new tasks, so any running timer is stopped and a new
			// one built. This guarantees a single refresh task.
			if (timer != null)
				timer.cancel();
			timer = new Timer(false);
			// First run after 2,700,000 ms (45 minutes), then every 45 minutes. With fixed-rate
			// scheduling, late runs are caught up in quick succession.
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
							// Runs on the Timer thread. Passing a null listener means a refresh
							// only updates VariableManager and the failure flag.
							LoginController.getInstance().updateSessionId(null);
				}
			}, expireTime*1000/4*3, expireTime*1000/4*3);
		}
	}

    /**
     * Lets callers override the failure flag that updateSessionId otherwise maintains.
     */
    public void setSessionRequestFailed(boolean isSessionRequestFailed) {
        this.isSessionRequestFailed = isSessionRequestFailed;
    }
	
	/**
	 * 更新SessionId 
	 */
	public void updateSessionId(final UpdateSessionIdListener listener) {
        // Device and app identifiers come from KNPlatform. The token and uid come from
        // VariableManager, so a login must have filled them first.
        SessionIdModel model = new SessionIdModel();
        model.setImei(KNPlatform.getInstance().getDeviceId());
        model.setImsi(KNPlatform.getInstance().getIMSI());
        model.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model.setMac(KNPlatform.getInstance().getMacAddress());
        model.setOsVer(KNPlatform.getInstance().getOsver());
        model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model.setAppid(KNPlatform.getInstance().getAppId());
        model.setChcode(KNPlatform.getInstance().getChcode());
        model.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model.setDevicename(KNPlatform.getInstance().getDeviceName());
        model.setLoginToken(VariableManager.getInstance().getToken());
        model.setUid(VariableManager.getInstance().getUserId());
		KLog.d(TAG, model.toUrl());

        // 初始化请求 
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        RequestQueue queue = SharedRequestQueue.get(activity);

        // 构造错误监听 
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure marks the session as failed and notifies the listener, if
				// there is one.
				isSessionRequestFailed = true;
				if (listener != null)
					listener.onError();
				error.printStackTrace();
			}
		};
        
        // 构造请求
        queue.add(new JsonObjectRequest(Method.GET,
                                model.toUrl(),
                                (JSONObject) null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(final JSONObject response) {
                                    	KLog.i(TAG, response.toString());
                                        // This reply keeps "error" at the top level, not inside a
                                        // "status" object as the login replies do.
                                        if (response.has("error")) {
                                        	final int error = response.optInt("error");
                                        	// Errors 1 to 19 show the server message and log out
                                        	// when the dialog's callback fires. In this branch the
                                        	// failure flag and the listener are left untouched.
                                        	if (error > 0 && error < 20) {
                                        		String message = response.optString("msg");
												CommonDialog.onErrorCodeWithCallback(activity, message, new CommonDialogCallback() {
													@Override
													public void callback() {
														LoginController.getInstance().logout(activity, null);
													}
												}, false);
                                        	} else if (error == 0) {
                                        		// Cleared only on full success, before the new
                                        		// session values are stored.
                                        		isSessionRequestFailed = false;
                                        		String sessionId = response.optString("session_id");
                                        		// This local expireTime shadows the static field of
                                        		// the same name. It holds the server's expiry as
                                        		// text.
                                        		String expireTime = response.optString("expire_t");
                                        		VariableManager.getInstance().setSessionId(sessionId);
                                        		// A non-numeric expire_t makes Long.valueOf throw,
                                        		// and then the listener is never told of completion.
                                        		VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expireTime));
                                        		if (listener != null)
                                        			listener.onComplete();
                                        	} else {
                                        		// 非可预知错误
                                        		isSessionRequestFailed = true;
                                        		if (listener != null)
                                        			listener.onError();
                                        	}
                                        } else {
                                    		isSessionRequestFailed = true;
                                    		if (listener != null)
                                    			listener.onError();
                                        }
													
                                    }
                                },
                                errorListener));
	}

	/**
	 * 更新SessionId 的回调接口
	 */
	public interface UpdateSessionIdListener {
		/**
		 * 完成回调
		 */
		void onComplete();
		
		/**
		 * 错误回调
		 */
		void onError();
	}
    
	/**
	 * Shared spinner used by channelLogin and loginByToken. A second call replaces the first
	 * dialog before it is dismissed.
	 */
	CustomProgressDialog loadingDialog;

	/**
	 * Fills a third-party request model from the map and provider pid, then registers it with
	 * InfoUploadController.
	 */
	public  void thirdPartyBind(final Activity activity, HashMap<String,Object> map, String pid){
		ThirdLoginRequestModel model = new ThirdLoginRequestModel();
		model.setBasicParams();
		model.setPid(pid);
	    // Map values are cast to String. A non-string value under one of these keys throws
	    // ClassCastException.
	    String puid = (String) map.get("puid");
        String nickname = (String) map.get("nickname");
        String thumb = (String) map.get("thumb");
        String gender = (String) map.get("gender");
		if (!TextUtils.isEmpty(puid))
        	model.setPuid(puid);
        if (!TextUtils.isEmpty(nickname))
        	model.setNickname(nickname);
        if (!TextUtils.isEmpty(thumb))
        	model.setAvatarUrl(thumb);
        // Gender "1" maps to MALE and "2" to FEMALE. Empty or any other value maps to OTHER.
        if (TextUtils.isEmpty(gender))
        	model.setGender(GENDER.OTHER);
        else {
        	if (gender.equals("1"))
        		model.setGender(GENDER.MALE);
        	else if (gender.equals("2")) {
        		model.setGender(GENDER.FEMALE);
        	} else {
        		model.setGender(GENDER.OTHER);
        	}
        }
        InfoUploadController.getInstance().setModel(model);
		KLog.d(TAG, model.toUrl());

	        // 初始化请求 
	        RequestQueue queue = SharedRequestQueue.get(activity);
	        final Handler handler = (Handler)map.get("handler");
	}


	/**
	 * 第三方登录
	 * 
	 * @param activity
	 * 
	 */
	public void thirdPartyLogin(final Activity activity,
			final HashMap<String, Object> map, String pid) {
		// Signs in through an external provider using the profile fields in the map. The map may
		// also carry a Handler under "handler".
		ThirdLoginRequestModel model = new ThirdLoginRequestModel();
		model.setBasicParams();
		model.setPid(pid);
		String puid = (String) map.get("puid");
		String nickname = (String) map.get("nickname");
		String thumb = (String) map.get("thumb");
		String gender = (String) map.get("gender");
		if (!TextUtils.isEmpty(puid))
			model.setPuid(puid);
		if (!TextUtils.isEmpty(nickname))
			model.setNickname(nickname);
		if (!TextUtils.isEmpty(thumb))
			model.setAvatarUrl(thumb);
		if (TextUtils.isEmpty(gender))
			model.setGender(GENDER.OTHER);
		else {
			if (gender.equals("1"))
				model.setGender(GENDER.MALE);
			else if (gender.equals("2")) {
				model.setGender(GENDER.FEMALE);
			} else {
				model.setGender(GENDER.OTHER);
			}
		}
		// The model is stored with InfoUploadController before the request is sent.
		InfoUploadController.getInstance().setModel(model);
		KLog.d(TAG, model.toUrl());

		// 初始化请求
		RequestQueue queue = SharedRequestQueue.get(activity);
		// The handler is optional. When present, it gets 8 before the request and 9 when it ends,
		// whatever the outcome.
		final Handler handler = (Handler) map.get("handler");
		if (handler != null)
			handler.sendEmptyMessage(8);
		// 构造错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 取消菊花转
				if (handler != null)
					handler.sendEmptyMessage(9);
				error.printStackTrace();
			}
		};

		// 构造请求
		queue.add(new JsonObjectRequest(Method.GET, model.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						// 取消菊花转
						if (handler != null)
							handler.sendEmptyMessage(9);

						if (response.has("status")) {
							// 判断是否有error、msg字段
							JSONObject json = response.optJSONObject("status");
							if (json.has("error") && json.has("msg")) {
								if (json.optInt("error") == 0) {
									// 字段全，请求成功
									String userId = json.optString("uid");
									String nickName = json.optString("nickname");
									String msg = json.optString("msg");
									String token = json
											.optString("login_token");
									String tokenExpp = json
											.optString("expire_t1");
									String seesionId = json
											.optString("session_id");
									String sessionExp = json
											.optString("expire_t2");
									// Read as a string, so a JSON 1 and "1" both mark the account
									// weak.
									String weak = json.optString("isweak");

									String get_app_id = VariableManager
											.getInstance().getAppId();
									PreferenceUtils.saveString(activity,
											"app_id", get_app_id);
									PreferenceUtils.saveString(activity,
											"user_id", userId);
									PreferenceUtils.saveString(activity,
											"nickname", nickName);
									PreferenceUtils.saveString(activity,
											"login_token", token);
									PreferenceUtils.saveString(activity,
											"token_expire_time", tokenExpp);
									PreferenceUtils.saveString(activity,
											"message", msg);
									// The weak flag is set before the other user values, unlike
									// the other login paths.
									VariableManager.getInstance()
											.setWeakAccount(
													weak.equals("1") ? true
															: false);
									VariableManager.getInstance().setUserId(
											userId);
									VariableManager.getInstance()
											.setToken(token);
									VariableManager.getInstance().setNickname(
											nickName);
									VariableManager.getInstance().setSessionId(
											seesionId);
									VariableManager
											.getInstance()
											.setSessionExpireTime(
													Long.valueOf(sessionExp));

									// 先判断新用户
									if (!json.has("isnew")) {

										// Existing user: the reply has no "isnew" key. Only the
										// key's presence is tested, never its value.
										PlatformCallback cb = KNPlatformListener
												.getInstance().getPlatformCallback(
														TYPE.LOGIN);
										if (cb != null) {
											cb.finishLogin(userId, nickName,
													seesionId);
										}
										// 登录监听埋点
										LYPlatformAnalytics.onUserLogin(
												activity, userId);
										if (KNPlatform
												.getInstance()
												.getConfiguration()
												.getServerMode() == KNPlatformServerMode.PRODUCTION) {
											HashMap<String, Object> params = new HashMap<String, Object>();
											params.put("userid", userId);
											Kick9AdvertiseManager.getInstance()
													.onLogin(params);
										}
										// 埋点
										LYPlatformAnalytics.onEvent(activity,
												"enter_kick9", null);
									} else {
										// 新用户登录流程

										PlatformCallback cb = KNPlatformListener
												.getInstance().getPlatformCallback(
														TYPE.LOGIN);
										// New-user branch: the same LOGIN callback runs, but
										// analytics records a registration instead of a login.
										if (cb != null)
											cb.finishLogin(userId, nickName,
													seesionId);
										// 登录监听埋点
										LYPlatformAnalytics.onUserRegister(
												activity, userId);
										if (KNPlatform
												.getInstance()
												.getConfiguration()
												.getServerMode() == KNPlatformServerMode.PRODUCTION) {
											HashMap<String, Object> params = new HashMap<String, Object>();
											params.put("userid", userId);
											Kick9AdvertiseManager.getInstance()
													.onLogin(params);
										}
										// 查看是否是渠道登录
										HashMap<String, Object> eventParams = new HashMap<String, Object>();
										String cPid = new Channel().getPid();
										eventParams.put("pid", cPid);
										LYPlatformAnalytics.onEvent(activity,
												"enter_kick9", null);
										if (handler != null) {
											return;
										}
										CommonDialog.onServerError(activity);
									}

								} else if (json.optInt("error") >= 1
										&& json.optInt("error") < 20) {
									// Errors 1 to 19 log out. Other non-zero codes show the server
									// msg, or an empty text.
									LoginController.getInstance().logout(
											activity, null);
								} else
									CommonDialog
											.onErrorCode(
													activity,
													TextUtils.isEmpty(json
															.optString("msg")) ? ""
															: json.optString("msg"));
							} else
								CommonDialog.onServerError(activity);
						} else
							CommonDialog.onServerError(activity);
					}
				}, errorListener));
	}
}
