/*
 * Runs the login flow in one activity driven by message codes handled on a single Handler.
 * onCreate measures the display, builds the handler, then shows a pre-login dialog and asks
 * PreLoginController for announcements, passing that handler to both. Each code either updates the
 * pre-login dialog, swaps in a LoginView, shows or hides a loading dialog, or hands off to
 * LoginController or the channel manager. Lifecycle callbacks go to KNPlatformLifeCycle, and
 * activity results go first to the channel manager and then to it.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.prelogin.PreLoginController;
import com.ixnovio.platform.prelogin.PreLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

public class KNPlatformLoginActivity extends Activity {
	private static final String TAG = "KNPlatformLoginActivity";
	/**
	 * 展示登录
	 */
	public static final int SHOW_LOGIN = 1;
	/**
	 * 展示更新
	 */
	public static final int SHOW_UPDATE = 2;
	/**
	 * 展示公告
	 */
	public static final int SHOW_ANNOUNCE = 3;
	/**
	 *展示WEB公告
	 */
	public static final int SHOW_WEB_ANNOUNCE = 4;

	/**
	 * Makes the pre-login dialog show its retry view; DO_RETRY then repeats the announcement
	 * request.
	 */
	public static final int SHOW_RETRY = 5;

	public static final int DO_RETRY = 6;

	public static final int FINISH = 7;
	/**
	 * 展示Loading
	 */
	public static final int SHOW_PROGRESS_DIALOG = 8;
	/**
	 * 隐藏Loading，将之前弹出的Loading隐藏
	 */
	public static final int HIDE_PROGRESS_DIALOG = 9;

	/**
	 * 通过token与uid进行登录
	 */
	public static final int LOGIN_BY_TOKEN = 0;

	/**
	 * 渠道登陆
	 */
	public static final int LOGIN_BY_CHANNEL = -1;
	
	/**
	 * 自动登录（快速登录）
	 */
	public static final int LOGIN_BY_AUTOLOGIN = 12;

	/**
	 * 展示WebView更新窗口
	 */
	public static final int SHOW_WEB_UPDATE = 13;

	/**
	 * 弱账号登录后展示绑定提示
	 */
	public static final int SHOW_BIND = 14;

	/**
	 * Created in onCreate before the pre-login dialog and the announcement request, which both
	 * receive it; codes with no case in the switch are ignored.
	 */
	private Handler handler;
	/**
	 * Assigned in doPreLoginRequest, which onCreate calls right after creating the handler; the
	 * announcement, update, retry and channel cases use it.
	 */
	public PreLoginDialog preLoginDialog;

	/**
	 * A new instance replaces this on every SHOW_PROGRESS_DIALOG; HIDE_PROGRESS_DIALOG and
	 * onDestroy act only on the latest one.
	 */
	private CustomProgressDialog loadingDialog;

	/**
	 * Full display size and its ratio to a 640x1136 reference, computed once by calculateSize and
	 * read through the getters below.
	 */
	private int width_ = 0;
	private int height_ = 0;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculateSize();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_LOGIN:
					// The login view takes over from the pre-login dialog, so the dialog is closed
					// only if it is still showing.
					if (preLoginDialog != null && preLoginDialog.isShowing()) {
						preLoginDialog.dismiss();
					}
					doLogin();
					break;
				case SHOW_ANNOUNCE:
					// Announcement text arrives in the message data under title, content and
					// isskip.
					Bundle bundle1 = msg.getData();
					String title = bundle1.getString("title");
					String content = bundle1.getString("content");
					boolean isSkip = bundle1.getBoolean("isskip");
					preLoginDialog.showAnnounceView(isSkip, title, content, false);
					break;
				case SHOW_WEB_ANNOUNCE:
					Bundle bundleWebAnnounce = msg.getData();
					String contentUrl = bundleWebAnnounce.getString("url");
					boolean isSkip2 = bundleWebAnnounce.getBoolean("isskip");
					preLoginDialog.showAnnounceWebView(isSkip2, contentUrl, false);
					break;
				case SHOW_UPDATE:
					Bundle bundle2 = msg.getData();
					String info2 = bundle2.getString("info");
					boolean isForce2 = bundle2.getBoolean("isForce");
					// A missing info string is passed on as empty text.
					preLoginDialog.showUpdateView(isForce2, info2==null?"":info2, false);
					break;
				case SHOW_WEB_UPDATE:
					Bundle bundleWebUpdate = msg.getData();
					// The web update address is read from the info key, the same key SHOW_UPDATE
					// uses for its text.
					String webUrl = bundleWebUpdate.getString("info");
					boolean isWebForce = bundleWebUpdate.getBoolean("isForce");
					preLoginDialog.showUpdateWebView(isWebForce, webUrl==null?"":webUrl, false);
					break;
				case SHOW_RETRY:
					preLoginDialog.showRetryView();
					break;
				case DO_RETRY:
					doRetry();
					break;
				case SHOW_PROGRESS_DIALOG:
					// The loading dialog is created only while the activity is not finishing; a
					// failing show is printed, not rethrown.
					if(!isFinishing() && KNPlatformLoginActivity.this != null){
						loadingDialog = new CustomProgressDialog(KNPlatformLoginActivity.this);
						loadingDialog.setCancelable(false);
						loadingDialog.setCanceledOnTouchOutside(false);
						try {
							loadingDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case HIDE_PROGRESS_DIALOG:
		
					if (!isFinishing() && KNPlatformLoginActivity.this != null && loadingDialog != null && loadingDialog.isShowing() &&!isFinishing()) {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case LOGIN_BY_TOKEN:
					// This screen is closed first; token and uid come from the message data.
					finish();
					Bundle bundle = msg.getData();
					String token = bundle.getString("token");
					String uid = bundle.getString("uid");
					LoginController.getInstance().loginByToken(token, uid, false);
					break;
				case SHOW_BIND:
					// The bind reminder for a guest's login, as loginByToken shows it; on the game's
					// activity when this screen is already closing.
					BindView.showDialog(isFinishing() ? KNPlatform.getInstance().getRootActivity() : KNPlatformLoginActivity.this,
							msg.getData().getString("account"), msg.getData().getString("pwd"));
					break;
				case LOGIN_BY_AUTOLOGIN:
					LoginController.getInstance().easyLogin(KNPlatformLoginActivity.this, handler, false);
					break;
				case LOGIN_BY_CHANNEL:
					// 关闭预登录对话框，交由渠道登录
					preLoginDialog.dismiss();
					// The listener is installed before login is called, so its callbacks are in
					// place for the channel's result.
					Kick9ChannelManager.getInstance().setListener(new Kick9ChannelManager.KNPlatformChannelListener() {
						@Override
						public void onLogout(HashMap<String, Object> map) {
							KLog.d(TAG, "channel logout completes");
							finish();
							// The map's activity and handler are used only when both are present;
							// otherwise logout runs on the root activity with no handler.
							if (map != null && map.get("activity") != null && map.get("handler") != null) {
								LoginController.getInstance().logout_((Activity) map.get("activity"), (Handler) map.get("handler"));
							} else {
								LoginController.getInstance().logout_(KNPlatform.getInstance().getRootActivity(), null);
							}

						}

						@Override
						public void onLoginSuccess(HashMap<String, Object> map) {
							KLog.d(TAG, "channel login completes");
							LoginController.getInstance().channelLogin(KNPlatformLoginActivity.this, map);
						}

						@Override
						public void onLoginFailed(HashMap<String, Object> map) {
							KLog.d(TAG, "channel login failed");
							// Strings are looked up through the root activity while the retry
							// dialog belongs to this screen; its first button repeats the channel
							// login with the same arguments.
							String btnRetry = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
							String tips = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
							new CommonDialog(KNPlatformLoginActivity.this, btnRetry, "", tips, false) {
								@Override
								public void onFirst() {
									Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
								}
							}.show();
						}
					});
					
					Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
					break;
				}
			}
		};
		doPreLoginRequest(this);
		// 通知平台生命周期管理
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
	}

	/**
	 * 显示预登录对话框并请求预登录公告
	 */
	private void doPreLoginRequest(Activity activity) {
		preLoginDialog = new PreLoginDialog(KNPlatformLoginActivity.this, handler);
		preLoginDialog.show();
		PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
	}

	private void doLogin() {
		// Replaces the activity content with a LoginView built on the same handler.
		LoginView loginView = new LoginView(this, handler);
		loginView.createView();
		setContentView(loginView.getFrameBound(), loginView.getParams());
	}

	/**
	 * 失败以后会显示一个重试界面，再次进入了登录之前的流程
	 */
	private void doRetry() {
		// Repeats only the announcement request; the existing pre-login dialog is reused, not
		// recreated.
		PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
	}

	/**
	 * Unlike BindView, this keeps both real display sides; landscape needs height strictly less
	 * than width. E.g. 1920x1080 gives scale_w 1920/1136 ≈ 1.69 and scale_h 1080/640 = 1.6875.
	 */
	public void calculateSize() {
		// 尚未计算尺寸时才计算
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = (dm.heightPixels < dm.widthPixels);
			width_ = dm.widthPixels ;
			height_ = dm.heightPixels;
			scale_w = isLandscape ? width_ / 1136f : width_ / 640f;
			scale_h = isLandscape ? height_ / 640f : height_ / 1136f;
		}
	}

	public int getContentWidth() {
		return width_;
	}

	public int getContentHeight() {
		return height_;
	}

	public float getWidthScale() {
		return scale_w;
	}

	public float getHeightScale() {
		return scale_h;
	}

	public boolean getIsLandscape() {
		return isLandscape;
	}

	@Override
	public void onNewIntent(Intent intent) {
		KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		KNPlatformLifeCycle.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		KNPlatformLifeCycle.getInstance().onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		// Dialogs still attached to this activity are dismissed on destroy so their windows do not
		// outlive it.
		if (preLoginDialog != null) {
			preLoginDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		KLog.d(TAG, "KNPlatformLoginActivity:" + requestCode + "=" + resultCode);

		// Results are offered to the channel manager first, then to the platform lifecycle.
		Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		
		KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
