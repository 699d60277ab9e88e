/*
 * Activity that starts a channel payment as soon as it is created, returns the outcome to its
 * caller through setResult and finishes. initPayInfo reads the intent extras and the
 * k9_channel_is_console_game resource, then doPay hands them to SFOnlineHelper.pay. The listener
 * builds the result intent with error "0" on success or "-1" on failure, plus "orderid". Console
 * games get result code 3999. Others get 4000 and also carry "3rd_orderid".
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnovio.channel.helper.KCLog;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

public class Kick9ChannelPayActivity extends Activity {
	private static final String TAG = "Kick9ChannelPayActivity";
	/**
	 * Custom result codes are used in place of RESULT_OK, so callers must tell success from
	 * failure by the "error" extra.
	 */
	public static final int KNPLATFORM_CHANNEL_ONLINE_GAME = 4000;
	public static final int KNPLATFORM_CHANNEL_CONSOLE_GAME = 3999;
	private boolean isConsoleGame=false;

	private int price;
	private int count;
	private String subject;
	private String itemName;
	private String orderId;
	private String thirdOrderId;
	private String callBackUrl;
	private String callBackInfo;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KCLog.w(TAG, "1sdk pay ");
		initPayInfo();
		doPay();
	}

	private void doPay() {
		KCLog.w(TAG, "pay start");

		// The quantity passed here is always 1, and price holds the whole amount.
		SFOnlineHelper.pay(this, price, itemName, count, callBackInfo,
				callBackUrl, new SFOnlinePayResultListener() {

					@Override
					public void onSuccess(String msg) {
						Intent intent = new Intent();
						intent.putExtra("error", "0");
						intent.putExtra("orderid", orderId);
						if(isConsoleGame==true){
							Kick9ChannelPayActivity.this.setResult(
									KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
						}else{
							intent.putExtra("3rd_orderid", thirdOrderId);
							Kick9ChannelPayActivity.this.setResult(
									KNPLATFORM_CHANNEL_ONLINE_GAME, intent);
						}
						KCLog.w(TAG, "pay success");
						Kick9ChannelPayActivity.this.finish();

					}

					// The SDK order number is only logged and is not returned to the caller.
					@Override
					public void onOderNo(String orderNo) {
						KCLog.d(TAG, "订单号:" + orderNo);
					}

					@Override
					public void onFailed(String msg) {
						KCLog.d(TAG, "error msg："+msg);
						Intent intent = new Intent();
						intent.putExtra("error", "-1");
						intent.putExtra("message", "failed");
						intent.putExtra("orderid", orderId);
						if(isConsoleGame==true){
							Kick9ChannelPayActivity.this.setResult(
									KNPLATFORM_CHANNEL_CONSOLE_GAME, intent);
						}else{
							intent.putExtra("3rd_orderid", thirdOrderId);
							Kick9ChannelPayActivity.this.setResult(
									KNPLATFORM_CHANNEL_ONLINE_GAME, intent);
						}
						KCLog.w(TAG, "pay fail");
						Kick9ChannelPayActivity.this.finish();
					}
				});
	}

	/**
	 * Only the exact resource value "1" marks a console game. The intent must carry extras, or the
	 * reads below throw. subject is never assigned, so its log line shows null.
	 */
	private void initPayInfo() {
		int resId = getResources().getIdentifier(
				"k9_channel_is_console_game", "string", getPackageName());
		if (resId > 0) {
			String isConsole = getString(resId);
			if (!TextUtils.isEmpty(isConsole)) {
				if(isConsole.equals("1")){
					isConsoleGame=true;
				}
			}
		}
		Bundle mExtras = getIntent().getExtras();
		orderId = mExtras.getString("orderid");
		thirdOrderId= mExtras.getString("3rd_orderid");
		// The "count" extra supplies the price and must be a decimal integer string; null or
		// non-numeric text throws NumberFormatException. Example: count "600" gives price 600 with
		// quantity 1.
		price = Integer.valueOf(mExtras.getString("count"));
		count = 1;
		itemName = mExtras.getString("desc");
		uid = mExtras.getString("uid");
		callBackInfo = mExtras.getString("callBackInfo");
		callBackUrl = mExtras.getString("callBackUrl");
		KCLog.d(TAG, "orderId :" + orderId);
		KCLog.d(TAG, "third orderId :" + thirdOrderId);
		KCLog.d(TAG, "price :" + price);
		KCLog.d(TAG, "subject :" + subject);
		KCLog.d(TAG, "itemName :" + itemName);
		KCLog.d(TAG, "uid :" + uid);
		KCLog.d(TAG, "callBackInfo :" + callBackInfo);
		KCLog.d(TAG, "callBackUrl :" + callBackUrl);
	}

}
