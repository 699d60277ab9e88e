/*
 * Shows purchasable products as list rows built in code and runs the purchase flow when a row is
 * tapped. getView sizes each row from the dashboard activity's content size and scale factors,
 * then binds quantity, name and price. A tap calls applyOrderId, which requests an order id from
 * the charge server through the shared Volley queue. A good reply stores the order id on the model
 * and passes it to iabPurchase, which checks the store app's version before starting the purchase.
 * Progress, results and the final asset count reach the activity as messages on the shared
 * handler.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

import org.json.JSONObject;

public class ProductItemAdapter extends ArrayAdapter<ProductItemModel> {
	/**
	 * Caches the three views of a row that change per item, so a recycled row is rebound without
	 * rebuilding its layout.
	 */
	static class ViewHolder {
		ImageView coinIcon;
		TextView productName;
		TextView priceButton;

	}

	private KNPlatformDashboardActivity activity;
	private static final String TAG = "ProductItemAdapter";
	private Handler handler;
	private int height_, width_;
	private boolean isLandscape;
	private float scale_h, scale_w;

	/**
	 * The activity must be a KNPlatformDashboardActivity because it is cast to one; any other type
	 * throws ClassCastException here.
	 */
	public ProductItemAdapter(Activity activity, Handler handler,
			List<ProductItemModel> list, boolean isLandscape, float screenWidth,
			float screenHeight) {
		super(activity, 0, list);
		this.activity = (KNPlatformDashboardActivity) activity;
		this.handler = handler;
		this.width_ = this.activity.getContentWidth();
		this.height_ = this.activity.getContentHeight();
		// The scale factors map design sizes to this content area. For example, a width scale of
		// 1.0 with content width 720 and screen width 1080 gives about 0.667, so the 95-unit coin
		// column becomes 63 px.
		this.scale_w = (this.activity.getWidthScale() * this.width_)
				/ this.activity.getScreenWidth();
		this.scale_h = (this.activity.getHeightScale() * this.height_)
				/ this.activity.getScreenHeight();
		this.isLandscape = isLandscape;
	}

	/**
	 * Asks the server to open an order for the tapped product; every request made here uses type 1
	 * and third-party order id "0".
	 */
	private void applyOrderId(final ProductItemModel model) {
		OrderRequestModel order = new OrderRequestModel();
		order.setBasicParams();
		order.setType(1);
		order.setThirdOrderId("0");
		order.setItem_id(model.getItem_id());
		// Credentials come from preferences and default to empty strings; empty values still go
		// into the signature and URL instead of stopping the request.
		String userId = PreferenceUtils.loadString(activity,
				"user_id", "");
		String loginToken = PreferenceUtils.loadString(activity,
				"login_token", "");
		order.setUserid(userId);
		order.setToken(loginToken);
		RequestQueue queue = SharedRequestQueue.get(activity);
		// toUrl is called again when the request is built, so the signature is computed a second
		// time from the same fields.
		KLog.d(TAG, order.toUrl());
		// The progress dialog is shown before queuing, and every listener path hides it first, so
		// it stays up only while the request is pending.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				// A network or HTTP failure shows the generic request-error dialog and is not
				// retried.
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET,
				order.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						KLog.d(TAG, response.toString());
						// Handling by error code: 0 with an orderid starts the purchase; 1 to 19
						// shows msg and logs out when the dialog callback fires; 0 without an
						// orderid shows a server error; a value outside 0 to 19 shows msg as a
						// plain error; a reply with no error key shows a server error.
						if (response.has("error")) {
							if (response.optInt("error") >= 0 && response.optInt("error") < 20) {
								if (response.optInt("error") == 0 && response.has("orderid")) {
									// The order id is stored on the model because iabPurchase
									// reads it from there, not from the reply.
									model.setOrderId(response.optString("orderid"));
									
									LYPlatformAnalytics.onPayRequest(getContext(), VariableManager.getInstance().getUserId(), System.currentTimeMillis(), "", 0, 0, "", "google play", response.optString("orderid"));
									iabPurchase(model);
								} else {
									int error = response.optInt("error");
									if (error > 0 && error< 20){
										String msg = response.optString("msg");
										CommonDialog.onErrorCodeWithCallback(
												activity, msg,
												new CommonDialog.CommonDialogCallback() {

													@Override
													public void callback() {
														LoginController
																.getInstance()
																.logout(activity,
																		handler);
													}
												}, false);
									}else{
									CommonDialog.onServerError(activity);
									}
								}
							} else {
								CommonDialog.onErrorCode(activity,
										TextUtils.isEmpty(response
												.optString("msg")) ? ""
												: response.optString("msg"));
							}

						} else {
							CommonDialog.onServerError(activity);
						}

					}

				}, errorListener);

		queue.add(jsRequest);

	}

	@SuppressLint("NewApi")
	private void iabPurchase(final ProductItemModel model) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Lists the activities that can handle a store search link, so the store app can be found
		// among them by package name.
		intent.setData(Uri.parse("market://search?q=foo"));
		List<ResolveInfo> list = activity.getPackageManager()
				.queryIntentActivities(intent, 0);
		boolean hasGooglePlay = false;
		for (ResolveInfo res : list) {
			if (res.activityInfo.packageName.equals("com.android.vending")) {
				try {
					PackageInfo packageInfo = activity.getPackageManager()
							.getPackageInfo(res.activityInfo.packageName, 0);
					String version = packageInfo.versionName;
					// Only results 0 and -1 from VersionHelper.compareKey set the flag; a
					// NameNotFoundException is just logged and leaves the flag false.
					int compareVersion = VersionHelper.compareKey(version,
							"3.9.16");
					if (compareVersion == 0 || compareVersion == -1) {
						hasGooglePlay = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (hasGooglePlay) {
			try {
				// Passes the server order id stored by applyOrderId together with the product's
				// own id.
				IABV3Helper.getInstance().purchaseItem(activity, handler,
						model.getOrderId(), model.getId(),
						new IABV3Helper.OnPurchaseComplete() {

							@Override
							public void onAlreadyProcessed(int statusCode,
									String msg) {
								KLog.d("charge", "already processed");
							}

							@Override
							public void onCancel(int statusCode, String msg) {
								KLog.d("charge", "on cancel");
							}

							@Override
							public void onError(int statusCode, String msg) {
								CommonDialog.onErrorCode(activity, msg);
								KLog.d("charge", "on error");
							}

							@Override
							public void onRedirect(int statusCode, String msg) {
								KLog.w("charge", "on redirect");

							}

							@Override
							public void onSuccess(int statusCode,
									final long assets) {
								
								// The success text is loaded by resource name and shown with
								// CommonDialog.onErrorCode.
								String txt = KNPlatformResource
										.getInstance()
										.getString(activity,
												"k9_iab_purchase_succesfully");
								CommonDialog.onErrorCode(activity, txt);
								
								
								// Posts message code 13 to the handler, with the returned asset
								// count boxed as a Long in obj.
								Message msg = new Message();
								msg.what = 13;
								msg.obj = assets;
								handler.sendMessage(msg);
							}

							// This string-result success callback does nothing; only the assets
							// variant shows a message and notifies the handler.
							@Override
							public void onSuccess(int statusCode, String msg) {
							}
						});
			} catch (IABV3Exception e) {
				// A failure to start the purchase is only logged, and the user sees no dialog.
				e.printStackTrace();
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so only new rows build the
		// view tree below.
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			holder = new ViewHolder();
			// Every size is a design unit times scale_w or scale_h. For example, with width_ 600
			// and both scales at 1, a row is 560 by 90 and the name column gets 560 - 95 - 205 =
			// 260 px.
			int width_item = width_;
			int width_product = (int) (width_ - 40 * scale_w);
			int height_product = (int) (90 * scale_h);
			int width_coin = (int) (95 * scale_w);
			int height_coin_container = (int) (90 * scale_h);
			int width_coin_image = (int) (55 * scale_w);
			int height_coin_image = (int) (44 * scale_h);
			int width_price_container = (int) (205 * scale_w);
			int height_price_container = (int) (90 * scale_h);
			int width_price_button = (int) (190 * scale_w);
			int height_price_button = (int) (60 * scale_h);
			// The name column takes whatever width is left after the coin column and the price
			// container.
			int width_product_name = width_product - width_coin
					- width_price_container;
			int height_product_name = (int) (90 * scale_h);
			int size_production_name = (int) (30 * scale_h);
			int size_price_button = (int) (24 * scale_h);

			// A row is a horizontal strip of coin icon, product name and price label, placed
			// inside a RelativeLayout that adds a 20-unit left margin.
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(width_product,
					height_product));

			ImageView coinImage = new ImageView(getContext());
			coinImage.setImageResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity,
							"k9_dashboard_recharge_icon"));
			RelativeLayout.LayoutParams coinImageLayout = new RelativeLayout.LayoutParams(
					width_coin_image, height_coin_image);
			coinImageLayout.leftMargin = (int) (20 * scale_w);
			coinImageLayout.topMargin = (int) (28 * scale_h);
			RelativeLayout coinContainer = new RelativeLayout(getContext());
			coinContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					width_coin, height_coin_container));
			coinContainer.setBackgroundColor(Color.TRANSPARENT);
			coinContainer.addView(coinImage, coinImageLayout);

			holder.coinIcon = coinImage;

			LinearLayout.LayoutParams productNameParams = new LinearLayout.LayoutParams(
					width_product_name, height_product_name);

			TextView productName = new TextView(getContext());
			productName.setLayoutParams(productNameParams);
			productName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			productName.setTextColor(UIUtils.TEXT_COLOR);
			productName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					size_production_name);
			productName.setBackgroundColor(Color.TRANSPARENT);
			holder.productName = productName;

			LinearLayout priceContainer = new LinearLayout(getContext());
			priceContainer.setLayoutParams(new LinearLayout.LayoutParams(
					width_price_container, height_price_container));
			priceContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams priceButtonLayout = new LinearLayout.LayoutParams(
					width_price_button, height_price_button);
			TextView priceButton = new TextView(getContext());
			priceButton.setLayoutParams(priceButtonLayout);
			priceButton.setBackgroundColor(UIUtils.BG_GREEN);
			priceButton.setTextColor(UIUtils.CN_BG_WHITE);
			priceButton.setGravity(Gravity.CENTER);
			priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_price_button);
			priceContainer.addView(priceButton);
			holder.priceButton = priceButton;

			linearLayout.addView(coinContainer);
			linearLayout.addView(productName);
			linearLayout.addView(priceContainer);

			// The inner strip gets a pressed-state background drawn at the product size, while the
			// outer row gets a white background from StatefulView.
			linearLayout.setBackgroundDrawable(new StatefulView(getContext())
					.getGrayListViewDrawableButton(UIUtils.CN_BG_WHITE,
							UIUtils.BG_LIST_PRESSED, width_product,
							height_product));

			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			convertView = relativeLayout;

			relativeLayout.setLayoutParams(new AbsListView.LayoutParams(width_item,
					height_product));

			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					width_product, height_product);
			linearParams.leftMargin = (int)(20 * scale_w);
			relativeLayout.addView(linearLayout, linearParams);
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);

			relativeLayout
					.setBackgroundDrawable(new StatefulView(getContext())
							.getListViewBackgroundDrawableButton(
									UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE,
									width_product, height_product));

			convertView.setTag(holder);
		}

		// Binding runs for new and recycled rows alike. For example, quantity 100 and name "Coins"
		// show as "100 Coins", and a price of 0.99 shows as "$ 0.99".
		final ProductItemModel model = getItem(position);
		String productName = model.getName();
		long product_quan = model.getQuantity();
		float product_price = model.getPrice();

		holder.productName.setText(new StringBuilder().append(product_quan)
				.append(" ").append(productName).toString());
		holder.priceButton.setText("$ "
				+ String.valueOf(product_price));

		// A new listener is set on every bind, so a recycled row orders the product now at this
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				applyOrderId(model);
			}
		});
		return convertView;
	}

}
