/*
 * Runs one charge flow per launch and reports its outcome through Charge.listener, then finishes.
 * An alliance charge opens a URL. A normal charge first looks for an unconfirmed order saved in
 * preferences and, if one exists, confirms it with the server. Otherwise it starts an in-app
 * billing charge. Results from child activities either trigger that same server confirmation or
 * are reported directly. A main-thread Handler, created at the start of onCreate, shows and hides
 * a progress dialog for the network steps, so none of those steps may run before it exists.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.dashboard.recharge.alliance.KNPlatformAlliance;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**	
  * KNPlatformChannelActivity
  * @功能 联运充值界面，处理支付渠道的充值请求及订单确认。
  */
public class KNPlatformChannelActivity extends Activity {
	
	private static final String TAG = "KNPlatformChannelActivity"; 
	
	/**
	 * 显示进度框
	 */
	public static final int SHOW_PROGRESS_DIALOG = 11; 
	
	/**
	 * 隐藏进度框
	 */
	public static final int HIDE_PROGRESS_DIALOG = 12; 
	/**
	 * 查单弹窗
	 */
	private CustomProgressDialog loadingDialog;
	
	/**
	 * Assigned in onCreate; comfirmOrder and doIabCharge post SHOW/HIDE messages to it, so both
	 * must run after onCreate has set it.
	 */
	private Handler handler;
	
	
	/**	
	  * checkOrphanData
	  * @功能 检查是否有遗留的未完成订单，若有，即拿去验证
	  */
	public boolean checkOrphanData() {
		boolean ret = false;
		try {
			// 从首选项获取最后的订单
			String dataString = PreferenceUtils.loadString(this, "charge_orphan_data", "");
			if(!TextUtils.isEmpty(dataString)) {
				try {
					JSONObject data = new JSONObject(dataString);
					String orderId = data.getString("orderid");
					if(!TextUtils.isEmpty(orderId)) {
						comfirmOrder(orderId,false);
						ret = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**	
	  * comfirmOrder
	  * @功能 发送订单信息给Kick9后台服务器
	  */
	public void comfirmOrder(String orderid,final boolean isIabSuccess) {
		OrderComfirmRequestModel requestModel = new OrderComfirmRequestModel();
		requestModel.setBasicParams();
		requestModel.setOrderId(orderid);
		String userId = PreferenceUtils.loadString(this, "user_id", "");
		String token = PreferenceUtils.loadString(this, "login_token", "");
		requestModel.setUserid(userId);
		requestModel.setToken(token);
		
		RequestQueue requestQueue = SharedRequestQueue.get(getApplicationContext());
		KLog.d(TAG, requestModel.toUrl());
		// The dialog is shown before the request is queued; each callback below sends the matching
		// HIDE message.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures are reported as a plain Error, with no detail from the
				// VolleyError.
				handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
				
				error.printStackTrace();
				if(Charge.listener != null) {
					Charge.listener.onError(new Error());
				}
				finish();
			}
		};
		
		JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, requestModel.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
				KLog.d(TAG, response.toString());
				
				// 查单后返回时对不同状态的处理。
				if(response.has("error")) {
					// Success requires an "error" key whose value is 0. A non-numeric value falls
					// back to 500 and counts as failure.
					int statusCode = response.optInt("error",500);
					if(statusCode == 0) {
						KLog.i(TAG, "This purchase data was processed successfully.");
						
						// 第三方的订单号
						String thirdpayOrderId = response.optString("3rd_orderid");
						
						// 正式支付时，对广告进行上报
						if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("userid", VariableManager.getInstance().getUserId());
							map.put("orderid", response.optString("orderid"));
							// The cast applies to the optLong result before the multiplication, so
							// a "currency" of 6 is stored as 600.
							map.put("amount", (int)response.optLong("currency")*100); // 单位为分
							// Any region other than the five listed leaves currency null, and null
							// is still put into the map.
							String currency = null;
							if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
								currency = "USD";
							} else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN) {
								currency = "CNY";
							} else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC) {
								currency = "TWD";
							} else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP) {
								currency = "JPY";
							} else if(KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR) {
								currency = "KRW";
							}
							
							map.put("currency", currency);
							Kick9AdvertiseManager.getInstance().onPay(map);
						}
						
						if(Charge.listener != null) {
							Charge.listener.onComplete(thirdpayOrderId);
						}
						
					} else {
						response.optString("message");
						Error e = new Error();
						if(Charge.listener != null) {
							Charge.listener.onError(e);
						}
					}
					// Both the success and the failure branch end the activity here.
					finish();
				} else {
					// A response without an "error" key is treated as a failed charge.
					Error e = new Error();
					if(Charge.listener != null) {
						Charge.listener.onError(e);
					}
					finish();
				}
				
			}
		}, errorListener);
		requestQueue.add(request);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KLog.d(TAG, requestCode +"==="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Both result codes handled here read extras, so they expect a non-null Intent. With
		// result 3999, an error of "0" sends the order to the server for confirmation, any other
		// error is reported, and an empty error only finishes.
		if(requestCode == 3998) {
			if(resultCode == 3999) {
				String error = data.getStringExtra("error");
				if(!TextUtils.isEmpty(error)) {
					String orderid = data.getStringExtra("orderid");
					boolean isFixOrder = data.getBooleanExtra("iscancel", false);
					if(error.equals("0")) {
						comfirmOrder(orderid,isFixOrder);
					} else {
						if(Charge.listener != null) {
							data.getStringExtra("message");
							Error e = new Error();
							Charge.listener.onError(e);
							finish();
						}
					}
				} else {
					finish();
				}
			} else if(resultCode == 4000) {
				// With result 4000, the outcome is taken directly from the extras, with no server
				// confirmation, and the activity finishes whatever the error value.
				String error = data.getStringExtra("error");
				if(!TextUtils.isEmpty(error)) {
					if(error.equals("0")) {
						if(Charge.listener != null) {
							String thirdPartyOrderId = data.getStringExtra("3rd_orderid");
							Charge.listener.onComplete(thirdPartyOrderId);
						}
					} else {
						if(Charge.listener != null) {
							data.getStringExtra("message");
							Error e = new Error();
							Charge.listener.onError(e);
						}
					}
				} 
				finish();
			}
		} else if(requestCode == IABV3Helper.REQUEST_CODE){
			IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each SHOW creates a new dialog and replaces the reference, so HIDE dismisses only the
		// latest one. Both cases are skipped once the activity is finishing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					if(KNPlatformChannelActivity.this != null && !KNPlatformChannelActivity.this.isFinishing()) {
						loadingDialog = new CustomProgressDialog(KNPlatformChannelActivity.this);
						loadingDialog.show();
					}
					break;
				case HIDE_PROGRESS_DIALOG:
					if(KNPlatformChannelActivity.this != null && !KNPlatformChannelActivity.this.isFinishing() && loadingDialog != null) {
						loadingDialog.dismiss();
					}
					break;
				default:
					break;
				}
				
			}
		};
		
		Intent intent = getIntent();
		boolean isAllianceCharge = intent.getBooleanExtra("isAllianceCharge", false);
		// An alliance charge returns early and never checks for a stored order.
		if(isAllianceCharge) {
			final String url = intent.getStringExtra("url");
			KNPlatformAlliance.getInstance().doCharge(this, url);
			// Color 0 is fully transparent, so the window behind the charge flow shows through.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			return;
		}
		boolean actionCharge = intent.getBooleanExtra("actionCharge", false);
		if(actionCharge) {
			
			if(KNPlatform.getInstance().isAmazonMarket()) {
				Bundle bundle = intent.getExtras();
				String productId = bundle.getString("productid");
				String orderId = bundle.getString("orderid");
				ProductItemModel model = new ProductItemModel();
				model.setId(productId);
				model.setOrderId(orderId);
			}
			
			// A stored order takes precedence. When one is confirmed, the new charge requested by
			// this intent is not started during this launch.
			if(checkOrphanData()) {
			} else {
				getWindow().setBackgroundDrawable(new ColorDrawable(0));
				handleAllianceChargeType(intent);
			}
		}
	}
	

	/**	
	  * handleAllianceChargeType
	  * @功能 处理联运充值，目前只处理IAB方式。
	  */
	private void handleAllianceChargeType(Intent intent) {
		// The "type" extra must be non-null, because equals is called on it. Only "iab" starts a
		// charge.
		final String url = intent.getStringExtra("type");
		
		// IAB渠道充值
		if(url.equals("iab")) {
			// The platform lifecycle is registered for this activity only on this path, just
			// before the billing charge starts; onDestroy unregisters it.
			KNPlatformLifeCycle.getInstance().onCreate(this, null);
			KNPlatformAlliance.getInstance().doIabCharge(this, intent, handler);
		}
	}

	@Override
	public void onDestroy() {
		KLog.d(TAG, "onDestroy");
		// A dialog that is still showing is dismissed before destruction, so its window is not
		// leaked.
		if(loadingDialog != null) {
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		KLog.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		KLog.d(TAG, "onStart");
		super.onStart();
	}
}
