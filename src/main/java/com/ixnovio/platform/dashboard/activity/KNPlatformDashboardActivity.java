/*
 * Hosts the platform dashboard and swaps the content view between three tab views (profile,
 * charge, games) and secondary edit or detail views. The integer "page" extra, a PAGE ordinal,
 * chooses which one opens first. Tab views are built lazily once and then cached in fields.
 * currentPage records the last tab so that back() can return to it from a secondary view. One
 * Handler is passed to every view; it shows or hides a non-cancelable progress dialog and pushes
 * balance updates to the cached charge and profile views. Lifecycle events and activity results
 * are forwarded to KNPlatformLifeCycle; results also go to the channel manager and, for billing,
 * to the IAB helper.
 */
package com.ixnovio.platform.dashboard.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.gamelist.GameListView;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.profile.ProfileView;
import com.ixnovio.platform.dashboard.profile.secondary.AccountEditView;
import com.ixnovio.platform.dashboard.profile.secondary.BirthdayEditView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.GenderEditView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageView;
import com.ixnovio.platform.dashboard.profile.secondary.NicknameEditView;
import com.ixnovio.platform.dashboard.profile.secondary.PasswordEditView;
import com.ixnovio.platform.dashboard.recharge.RechargeView;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;

/**	
  * KNPlatformDashboardActivity
  * @功能 Kick9平台的控制台
  */
public class KNPlatformDashboardActivity extends BaseDashboardActivity {
	private static final String TAG = "KNPlatformDashboardActivity";
	/**
	 * Holds 0 for profile, 1 for charge and 2 for games, which match the first three PAGE
	 * ordinals. Secondary pages leave it unchanged.
	 */
	private int currentPage = 0;
	private CustomProgressDialog loadingDialog;
	private Handler handler;

	/**
	 * 显示单独的进度框
	 */
	public static final int SHOW_PROGRESS_DIALOG = 11;


	/**
	 * 隐藏单独的进度框
	 */
	public static final int HIDE_PROGRESS_DIALOG = 12;

	/**
	 * 更新平台币余额
	 */
	public static final int UPDATE_BALANCE = 13;

	/**
	 * Each of these stays null until its tab is first shown, and UPDATE_BALANCE skips any that are
	 * still null.
	 */
	public ProfileView cnProfileView;
	public GameListView cnGamesView;
	public RechargeView cnChargeView;

	/**
	 * Callers pass these ordinals as the int "page" extra, so reordering the constants changes
	 * what existing intents open.
	 */
	public enum PAGE {
		PROFILE, CHARGE, GAMES, PLATFORM_INFO, EMAIL, GENDER, BIRTH, APPS, CHARGE_HISTORY, NOTIFICATION, CSCHAT, PASSWORD, GAME_DETAIL, MSG_DETAIL
	};

	/**
	 * Returns to the tab recorded in currentPage, and any unknown value falls back to profile.
	 * From a secondary page this means the last tab shown, or profile when no tab has been set
	 * yet.
	 */
	public void back(View v) {
		switch (currentPage) {
		case 0:
			setToProfileView();
			break;
		case 1:
			setToChargeView();
			break;
		case 2:
			setToGamesView();
			break;
		default:
			setToProfileView();
			break;
		}
	}

	/**
	 * Replaces the content view with the given view but does not change currentPage or the checked
	 * tab.
	 */
	public void forward(View v) {
		setContentView(v);
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		KLog.d(TAG, "KNPlatformDashboardActivity" + ":" + arg0 + "=" + arg1);
		// Every result goes to the channel manager and to the lifecycle; only the billing request
		// code also reaches the IAB helper.
		Kick9ChannelManager.getInstance().onActivityResult(this, arg0, arg1,
				data);

		KNPlatformLifeCycle.getInstance().onActivityResult(this, arg0, arg1,
				data);
		if (arg0 == IABV3Helper.REQUEST_CODE) {
			IABV3Helper.getInstance().handleActivityResult(arg0, arg1, data);
		}
	}

	@Override
	protected void onChargePressed() {
		setToChargeView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
		Intent intent = getIntent();
		// Without a "page" extra the dashboard opens on the games tab.
		int page = intent.getIntExtra("page", PAGE.GAMES.ordinal());
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					if (KNPlatformDashboardActivity.this != null
							&& !KNPlatformDashboardActivity.this.isFinishing()) {
						loadingDialog = new CustomProgressDialog(
								KNPlatformDashboardActivity.this);
						// The dialog cannot be dismissed by the user. Only HIDE, onPause or
						// onDestroy closes it.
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
					if (loadingDialog != null && loadingDialog.isShowing()
							&& !KNPlatformDashboardActivity.this.isFinishing()) {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case UPDATE_BALANCE:

					// Senders must put a Long in msg.obj; any other type makes this cast throw.
					Long balance = (Long) msg.obj;
					if (cnChargeView != null) {
						cnChargeView.updateBalance(balance);
					}

					if (cnProfileView != null) {
						cnProfileView.updateBalance(balance);
					}
					break;
				default:
					break;
				}
			}
		};

		if (page == PAGE.PROFILE.ordinal()) {
			setToProfileView();
			currentPage = 0;

		} else if (page == PAGE.CHARGE.ordinal()) {
			// When the dashboard is hidden, the charge view opens without a checked tab, and
			// currentPage keeps its default of 0.
			if (Channel.dashboardIsHide(this)) {
				setToChargeViewForSimple();
			} else {
				setToChargeView();
				currentPage = 1;
			}
		} else if (page == PAGE.GAMES.ordinal()) {
			setToGamesView();
			currentPage = 2;
		} else if (page == PAGE.PLATFORM_INFO.ordinal()) {
			NicknameEditView nicknameEditView = new NicknameEditView(this,
					handler);
			nicknameEditView.createView();
			forward(nicknameEditView.getFrameBound());
		} else if (page == PAGE.EMAIL.ordinal()) {
			AccountEditView emailEditView = new AccountEditView(this,
					handler);
			emailEditView.createView();
			forward(emailEditView.getFrameBound());
		} else if (page == PAGE.GENDER.ordinal()) {
			int sex = intent.getIntExtra("gender", 0);
			GenderEditView genderEditView = new GenderEditView(this,
					handler, sex);
			genderEditView.createView();
			forward(genderEditView.getFrameBound());
		} else if (page == PAGE.BIRTH.ordinal()) {
			String birthday = intent.getStringExtra("birthday");
			BirthdayEditView birthEditView = new BirthdayEditView(this,
					handler, birthday);
			birthEditView.createView();
			forward(birthEditView.getFrameBound());
		} else if (page == PAGE.APPS.ordinal()) {

		} else if (page == PAGE.CHARGE_HISTORY.ordinal()) {
			RechargeHistoryView rechargeHistoryView = new RechargeHistoryView(
					this, handler);
			rechargeHistoryView.createView();
			forward(rechargeHistoryView.getFrameBound());
		} else if (page == PAGE.NOTIFICATION.ordinal()) {
			MessageView notificationView = new MessageView(this,
					handler);
			notificationView.createView();
			forward(notificationView.getFrameBound());
		} else if (page == PAGE.CSCHAT.ordinal()) {
			CustomServiceView gmesView = new CustomServiceView(this,
					handler, VariableManager.getInstance().getCsNum());
			gmesView.createView();
			forward(gmesView.getFrameBound());
		} else if (page == PAGE.PASSWORD.ordinal()) {
			PasswordEditView passwordEditView = new PasswordEditView(this,
					handler);
			passwordEditView.createView();
			forward(passwordEditView.getFrameBound());
		} else if (page == PAGE.GAME_DETAIL.ordinal()) {
			String appid = intent.getStringExtra("appid");
			GameDetailView gameDetailView = new GameDetailView(this,
					handler, appid);
			gameDetailView.createView();
			forward(gameDetailView.getFrameBound());
		} else if (page == PAGE.MSG_DETAIL.ordinal()) {
			String mid = intent.getStringExtra("msgid");
			MessageDetailView gameDetailView = new MessageDetailView(this,
					handler, mid);
			gameDetailView.createView();
			forward(gameDetailView.getFrameBound());
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed on both pause and destroy, so it never outlives the visible
		// activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onGamesPressed() {
		setToGamesView();
	}

	@Override
	public void onNewIntent(Intent intent) {
		KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onProfilePressed() {
		setToProfileView();
	}

	@Override
	public void onResume() {
		super.onResume();
		KNPlatformLifeCycle.getInstance().onResume(this);

		// The game list is refreshed only when its view is attached (has a parent) and its adapter
		// is not empty.
		if (cnGamesView != null) {
			if (cnGamesView.getFrameBound() != null
					&& cnGamesView.getFrameBound().getParent() != null) {
				if (cnGamesView.getGameListAdapter() != null
						&& cnGamesView.getGameListAdapter().getCount() != 0) {
					cnGamesView.getGameListAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	public void setToChargeView() {
		// Views are built and shown only for the US or CN region. In other regions the content
		// stays the same, but the checked tab and currentPage still change.
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			getBackView().setVisibility(View.INVISIBLE);
			if (cnChargeView == null) {
				cnChargeView = new RechargeView(this, handler);
				cnChargeView.createView();
			}
			setContentView(cnChargeView.getFrameBound());
		}
		setChecked(1);
		currentPage = 1;
	}

	/**
	 * Same as setToChargeView, but leaves the checked tab and currentPage untouched.
	 */
	public void setToChargeViewForSimple() {
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			getBackView().setVisibility(View.INVISIBLE);
			if (cnChargeView == null) {
				cnChargeView = new RechargeView(this, handler);
				cnChargeView.createView();
			}
			setContentView(cnChargeView.getFrameBound());
		}
	}

	public void setToGamesView() {
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			getBackView().setVisibility(View.INVISIBLE);
			if (cnGamesView == null) {
				cnGamesView = new GameListView(this, handler);
				cnGamesView.createView();
			}
			setContentView(cnGamesView.getFrameBound());
		}
		setChecked(2);
		currentPage = 2;
	}

	public void setToProfileView() {
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			getBackView().setVisibility(View.INVISIBLE);
			if (cnProfileView == null) {
				cnProfileView = new ProfileView(this, handler);
				cnProfileView.createView();
			}
			setContentView(cnProfileView.getFrameBound());
		}
		setChecked(0);
		currentPage = 0;
	}

	/**
	 * The activity finishes itself first and then opens the profile again through
	 * Dashboard.launchUserProfile.
	 */
	public void updateProfile() {
		this.finish();
		Dashboard.launchUserProfile();
	}
}
