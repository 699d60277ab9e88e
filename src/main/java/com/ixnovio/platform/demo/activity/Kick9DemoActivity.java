/*
 * Drives a demo screen that configures the platform singleton for the sandbox, logs in, and wires
 * buttons to its user, notification, dashboard, chat, direct-charge and purchase APIs. onCreate
 * must fill the configuration and call init before it registers the platform callback and calls
 * login, so that the login result reaches that callback. The callback stores the user id, which
 * the user-info button later reads. Each lifecycle method calls super and then forwards to the
 * same singleton. Back presses go through the platform's exit flow. Successful purchases increment
 * the shared count field, which is shown as text on the items button.
 */
package com.ixnovio.platform.demo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.kick9.k1000000029.c110100004100021.R;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.api.charge.ChargeItem;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.notification.LocalNotification;
import com.ixnovio.platform.api.notification.LocalNotificationItem;
import com.ixnovio.platform.api.notification.LocalNotificationListener;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.api.transaction.Transaction;

import java.util.UUID;

public class Kick9DemoActivity extends Activity {

	/**
	 * Number of purchases completed in this activity instance; it only grows in the purchase
	 * onComplete callback and starts again at 0 when the activity is recreated.
	 */
	private int count = 0;
	/**
	 * Delay in seconds for the local notification, used for both the toast text and
	 * item.setInterval so the two always agree.
	 */
	private int interval = 10;

	/**
	 * Assigned only in finishLogin, so it stays null until a login has completed and the user-info
	 * button sends whatever value is here at click time.
	 */
	private String userId;

	Button people;
	Button dashboard;
	Button items;
	Button csChatRoom; 
	Button localNotification;
	Button transaction;
	Button direct_charge;

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back only closes the screen through this
		// callback: either directly in onExit or after the user confirms in the dialog.
		KNPlatform.getInstance().exit(new KNPlatformListener.ExitCallback() {

			@Override
			public void onComfirmDialogNeeded() {
				// Only the positive button finishes the activity; dismissing the dialog any other
				// way leaves the screen open.
				AlertDialog.Builder builder= new AlertDialog.Builder(Kick9DemoActivity.this);
				builder.setTitle("\u5a13\u544a\ufffd\ufffd\ufffd\ufffd\ufffd\u752f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd\ufffd\ufffd\ufffd");
				builder.setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Kick9DemoActivity.this.finish();
					}
				});
				builder.show();
			}

			@Override
			public void onExit() {
				Kick9DemoActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipay_layout_common_single_dialog);

		// 打印虚拟机可用的最大内存
		Log.e("==== maxMemory ====", String.valueOf((int) Runtime.getRuntime().maxMemory()));

		// The configuration has to be complete before init, since init receives this object and
		// nothing here changes it afterwards.
		KNInitConfiguration cfg = new KNInitConfiguration();
		cfg.setAppId("1000000029");
		cfg.setAppKey("YOUR_APP_KEY");
		cfg.setRegion(KNInitConfiguration.KNPlatformRegion.CN);
		cfg.setServerMode(KNInitConfiguration.KNPlatformServerMode.SANDBOX);
		KNPlatform.getInstance().init(this,cfg);

		// Registered before login() so the login result and later logout or game-end events are
		// delivered to this listener.
		KNPlatform.getInstance().setKNPlatformCallback(new KNPlatformListener.PlatformCallback() {

			@Override
			public void finishLogout() {
				// After a logout a new login is requested and this screen is closed.
				KNPlatform.getInstance().login();
				Kick9DemoActivity.this.finish();
			}

			@Override
			public void finishLogin(String userId,String extend, String nickName) {
				Kick9DemoActivity.this.userId = userId;
				// update userinfo
				Dashboard.showDashboardButton();
				// Role data is sent only after a successful login, once the user id is known.
				KNPlatform.getInstance().setRoleData("1","kick9player", "1", "1", "kick9zone");
			}

			@Override
			public void finishGame() {
				Kick9DemoActivity.this.finish();
			}
		});
		KNPlatform.getInstance().login();

		people = (Button)findViewById(R.string.ipay_network_error);
		people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Kick9DemoActivity.this, "getting info of current user", Toast.LENGTH_LONG).show();
				// onError is empty, so a failed lookup shows nothing beyond the first toast.
				People.getUser(userId,new People.GetPeopleListener() {
					@Override
					public void onComplete(User user) {
						Toast.makeText(Kick9DemoActivity.this, user.getNickname(), Toast.LENGTH_LONG).show();
					}
					@Override
					public void onError(Error e) {
					}
				});
			}
		});

		localNotification = (Button)findViewById(R.string.ipay_oneclick_bank_common_sub_title);
		localNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Kick9DemoActivity.this, "There is an alarm notification after " + interval + " seconds", Toast.LENGTH_LONG).show();

				LocalNotificationItem item = new LocalNotificationItem();
				item.setTitle("Title");
				item.setMessage("Message");
				item.setBarMessage("Bar Message");
				// With interval at 10, the notification is scheduled 10 seconds after the tap,
				// matching the toast.
				item.setInterval(interval);
				item.setCallbackParams("It is a callback");
				item.setNotifyId(999);
				LocalNotification.set(item, new LocalNotificationListener() {

					@Override
					public void onNotified(String notificationData) {
						// Stays 0 if the package lookup throws, which makes the dialog fall back
						// to the bundled drawable below.
						int icon = 0;
						Activity activity = Kick9DemoActivity.this;
						try {
							icon = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).icon;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						new AlertDialog.Builder(activity)
						.setTitle("Local Notification")
						.setMessage(notificationData)
						.setIcon(icon > 0 ? icon : R.drawable.com_sina_weibo_sdk_login_button_with_original_logo)
						.setNegativeButton("OK",null)
						.create().show();
					}

				});
			}
		});

		dashboard = (Button)findViewById(R.string.ipay_sub_game_chargefeee_tips);
		dashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Kick9DemoActivity.this, "launch profile page", Toast.LENGTH_LONG).show();
				Dashboard.launchUserProfile();
			}
		});

		// This button gets no click listener; it only displays the purchase count set in the
		// transaction callback.
		items = (Button)findViewById(R.string.ipay_sub_game_final_rate_msg_pay);

		csChatRoom = (Button)findViewById(R.string.ipay_sub_game_final_rate_msg_new);
		csChatRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Kick9DemoActivity.this, "launch cs chat room...", Toast.LENGTH_LONG).show();
				Dashboard.launchCustomServiceChatRoom();
			}
		});

		direct_charge = (Button)findViewById(R.string.ipay_sub_game_final_rate_msg_3_without);
		direct_charge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChargeItem item =new ChargeItem();
				// A fresh random UUID per tap, so every charge request carries its own order id.
				item.setOrderId(UUID.randomUUID().toString());
				item.setProductId("cn.kick9.k1000000019.c1101000001.60dragonballs");
				Charge.directChargeForGameCoin(item, new Charge.DirectChargeListener() {
					@Override
					public void onError(Error e) {
						Log.e("kick9DemoActivity","ERROR:" + e.getMessage());
					}
					@Override
					public void onComplete(String thirdOrderId) {
						Log.e("kick9DemoActivity","THIRDORDERID:" +thirdOrderId);
					}
				});
			}
		});

		transaction = (Button)findViewById(R.string.ipay_sub_game_final_rate_msg_charge);
		transaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(Kick9DemoActivity.this, "purchase Item", Toast.LENGTH_LONG).show();
				BillingItem item = new BillingItem();
				item.setProductId("kick9-balance-level-1");
				item.setProductName("sword");
				item.setDescription("Virtual Currency");
				item.setQuantity(1L);
				item.setUnitPrice(9.0);
				// A new UUID on each tap, so repeated purchases of the same product get distinct
				// billing ids.
				item.setThirdBillingId(String.valueOf(UUID.randomUUID()));
				Transaction.purchaseItem(item, new Transaction.ApplyTransacationListener() {
					@Override
					public void onComplete(String kick9OrderId) {
						count++;
						// Singular for one item, plural otherwise: count 1 gives "1 sword", count
						// 2 gives "2 swords".
						items.setText(count == 1 ? (String.valueOf(count) + " sword") : (String.valueOf(count) + " swords"));
					}
					@Override
					public void onCancel() {

					}
					@Override
					public void onError(Error e) {
						Toast.makeText(Kick9DemoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		// super runs first, then the platform is told about the same lifecycle step; the other
		// lifecycle overrides below follow this order too.
		super.onDestroy();
		KNPlatform.getInstance().onDestory();
	}

	@Override
	public void onPause() {
		super.onPause();
		KNPlatform.getInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		KNPlatform.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike the other lifecycle forwards, resume passes the activity itself to the platform.
		KNPlatform.getInstance().onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		KNPlatform.getInstance().onStop();
	}
}
