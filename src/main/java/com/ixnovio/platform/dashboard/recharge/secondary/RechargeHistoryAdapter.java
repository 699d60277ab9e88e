/*
 * Shows a user's recharge history as a list, one row per entry of a TreeMap keyed by order id, and
 * lets a long press delete an entry on the server. getView builds each row's views in code from
 * the dashboard activity's content width and scale factors, and it reuses them through a
 * ViewHolder. A long press opens a one-item dialog; choosing it sends a signed GET request through
 * the shared Volley queue. On success the entry is removed from the map and the list refreshed.
 * Progress is shown and hidden by messages to the activity's handler, and failed requests offer a
 * retry that reuses the stored position.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONObject;

public class RechargeHistoryAdapter extends BaseAdapter {
	
	private static final String TAG = "RechargeHistoryAdapter";
	private int width_;
	private int height_;
	/**
	 * scale_w and scale_h turn the design units used in getView, such as 140 for the row height,
	 * into pixels.
	 */
	private float scale_w;
	private float scale_h;
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	/**
	 * Same map the caller passed in; ascending key order gives row order, and a successful delete
	 * removes from it directly.
	 */
	private TreeMap<Long, RechargeHistoryModel> models;
	private boolean isLandscape;
	/**
	 * Position of the last row sent for deletion, kept so the retry dialog can resend the same
	 * request.
	 */
	private int position;
	
	public RechargeHistoryAdapter(KNPlatformDashboardActivity activity, Handler handler, TreeMap<Long, RechargeHistoryModel> models, boolean landscape) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.models = models;
		this.isLandscape = landscape;
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
	}
	
	/**
	 * Builds a signed delete request for the row's order id with the current token and user id and
	 * sends it on the shared queue. In the response, error 1 to 19 shows the server message and
	 * logs out once the dialog is dismissed. Error 0 removes the entry and refreshes the list. Any
	 * other value, like -1 or 20, opens the retry dialog with the server message, and a network
	 * failure opens it with no message.
	 */
	private void deleteHistoryItem(final int position) {
		this.position = position;
		final RechargeHistoryModel item = (RechargeHistoryModel) getItem(position);
		if (item != null) {
			RechargeHistoryDeleteRequestModel deleteModel = new RechargeHistoryDeleteRequestModel();
			deleteModel.setBasicParams();
			deleteModel.setOrderId(item.getOrderId());
			deleteModel.setToken(VariableManager.getInstance().getToken());
			deleteModel.setUid(VariableManager.getInstance().getUserId());
			
			RequestQueue queue = SharedRequestQueue.get(activity);
			KLog.d(TAG, deleteModel.toUrl());
			// 11: show progress, 12: dismiss progress
			handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dispatchHistoryRequestError(null);
					error.printStackTrace();
				}
			};
			
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					KLog.d(TAG, response.toString());
					int errorCode = response.optInt("error");
					if (errorCode > 0 && errorCode < 20) {
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
							
						}, false);
					} else if (errorCode == 0) {
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						// Removing a key shifts the positions of all later rows;
						// notifyDataSetChanged makes the list read them again.
						models.remove(Long.valueOf(item.getOrderId()));
						notifyDataSetChanged();
					} else {
						dispatchHistoryRequestError(response.optString("msg"));
					}
				}
			};

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, deleteModel.toUrl(), (JSONObject) null, successListener, errorListener);
			queue.add(request);
			
		}
	}
	
	/**
	 * Hides the progress dialog and shows a cancel/retry dialog whose text is msg, or the
	 * network-error string when msg is null or empty. Its second button repeats deleteHistoryItem
	 * with the stored position. Any exception from building or showing the dialog is printed and
	 * swallowed.
	 */
	private void dispatchHistoryRequestError(String msg) {
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		String cancel = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
		String retry = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String content = TextUtils.isEmpty(msg) ? KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error") : msg;
		try {
			new CommonDialog(activity, cancel, retry, content, true) {
				
				@Override
				public void onSecond() {
					deleteHistoryItem(RechargeHistoryAdapter.this.position);
				}
				
			}.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers a single option, delete; picking it deletes the row at the position captured when the
	 * dialog opened.
	 */
	private void popupOptionsDialog(final int position) {
		String option = KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_delete_item");
		final String[] options = {option}; 
		final ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, options);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteHistoryItem(position);
			}
		});
		AlertDialog dialog = builder.create();
		// Must come before show(), because window features cannot be requested once the dialog's
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the value under the position-th key in ascending order, copying the key set to
		// an array on each call; with keys 5, 9 and 12, position 1 gives the entry for 9.
		long key = (Long) models.keySet().toArray()[position];
		return models.get(key);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the map key itself, not the position.
		long key = (Long) models.keySet().toArray()[position];
		return key;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final RechargeHistoryModel b = (RechargeHistoryModel) getItem(position);
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			
			vh = new ViewHolder();
			
			// Both orientations use the same height, 140 design units scaled by scale_h.
			int itemHeight = isLandscape ? (int) (140 * scale_h) : (int) (140 * scale_h);

			// The left column takes three quarters of the content width and the right column one
			// quarter; at width_ 800 that is 600 and 200 pixels.
			int appNameWidth = (int) (width_ * 3/4F);
			int appNameHeight = (int) (50 * scale_h);
			
			int orderIdWidth = (int) (width_ * 3/4F);
			int orderIdHeight = (int) (40 * scale_h);
			
			int priceWidth = (int) (width_ * 3/4F);
			int priceHeight = (int) (50 * scale_h);
			
			int dateWidth = (int) (width_ * 1/4F);
			int dateHeight = (int) (70 * scale_h);
			
			int timeWidth = (int) (width_ * 1/4F);
			int timeHeight = (int) (70 * scale_h);
			
			int statusWidth = (int) (width_ * 1/4F);
			int statusHeight = (int) (70 * scale_h);

			int textSize1 = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			int textSize4 = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
			
			int leftPadding = (int) (40 * scale_w);

			int rightPadding = (int) (25 * scale_w);
			
			RelativeLayout rl = new RelativeLayout(activity);
			convertView = rl;
			convertView.setLayoutParams(new AbsListView.LayoutParams((int)(width_ - 40 * activity.getWidthScale()), itemHeight));
			convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, UIUtils.STROKE_WIDTH));
			
			// app name
			TextView appname = new TextView(activity);
			appname.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			appname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
			appname.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			appname.setPadding(leftPadding, 0, 0, 0);
			appname.setSingleLine();
			RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(appNameWidth, appNameHeight);
			lp11.leftMargin = 0;
			lp11.topMargin = 0;
			vh.appName = appname;
			rl.addView(appname, lp11);
			// orderid
			TextView orderid = new TextView(activity);
			orderid.setTextColor(UIUtils.TEXT_COLOR);
			orderid.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
			orderid.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			orderid.setPadding(leftPadding, 0, 0, 0);
			orderid.setSingleLine();
			RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(orderIdWidth, orderIdHeight);
			lp12.leftMargin = 0;
			// Left-column views sit at tops 0, 45 and 90 with heights 50, 40 and 50, so the order
			// id's 45–85 band overlaps the app name's 0–50 band by 5 units.
			lp12.topMargin = (int) (45 * scale_h);
			vh.orderId = orderid;
			rl.addView(orderid, lp12);
			// price
			TextView price = new TextView(activity);
			price.setTextColor(UIUtils.TEXT_COLOR);
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
			price.setGravity(Gravity.LEFT | Gravity.TOP);
			price.setPadding(leftPadding, 0, 0, 0);
			price.setSingleLine();
			RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(priceWidth, priceHeight);
			lp13.leftMargin = 0;
			lp13.topMargin = (int) (90 * scale_h);
			vh.price = price;
			rl.addView(price, lp13);
			// date
			TextView date = new TextView(activity);
			date.setTextColor(UIUtils.TEXT_COLOR);
			date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
			date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			date.setPadding(0, 0, rightPadding, 0);
			date.setSingleLine();
			RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(dateWidth, dateHeight);
			// Each right-column view starts at its left neighbour's width, so it begins where the
			// left column ends; date, time and status sit at tops 0, 35 and 70, each 70 units
			// tall.
			lp14.leftMargin = lp11.width;
			lp14.topMargin = 0;
			vh.date = date;
			rl.addView(date, lp14);
			// time
			TextView time = new TextView(activity);
			time.setTextColor(UIUtils.TEXT_COLOR);
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
			time.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			time.setPadding(0, 0, rightPadding, 0);
			time.setSingleLine();
			RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(timeWidth, timeHeight);
			lp15.leftMargin = lp12.width;
			lp15.topMargin = (int) (35 * scale_h);
			vh.time = time;
			rl.addView(time, lp15);
			// status
			TextView status = new TextView(activity);
			status.setTextColor(UIUtils.TEXT_COLOR);
			status.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
			status.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			status.setPadding(0, 0, rightPadding, 0);
			status.setSingleLine();
			RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(statusWidth, statusHeight);
			lp16.leftMargin = lp13.width;
			lp16.topMargin = (int) (70 * scale_h);
			vh.status = status;
			rl.addView(status, lp16);
			
			convertView.setTag(vh);
		}

		vh.appName.setText(b.getAppName());
		// Example: quantity 2, item Gems and price 4.99 give "2 Gems   -$4.99".
		vh.price.setText(String.valueOf(b.getQuantity())+" "+b.getItemName()+"   -$"+b.getPrice());
		String orderIdLabel = KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_order_id_label");
		vh.orderId.setText(orderIdLabel + b.getOrderId());
		// Both formats use the default locale and time zone, so the same entry shows different
		// clock times on devices set to different zones.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
		// getDate is in seconds; the long literal keeps the multiplication in long arithmetic, so
		// 100 becomes 100000 ms.
		Date date = new Date(1000L * b.getDate());
		vh.date.setText(dateformat.format(date));
		vh.time.setText(timeformat.format(date));
		// Only status 1 reads as complete; every other value shows as processing.
		vh.status.setText(b.getStatus() == 1 ? KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_complete") : KNPlatformResource.getInstance().getString(activity, "k9_recharge_history_processing"));
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				popupOptionsDialog(position);
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the six TextViews of one row so getView can refill a recycled row without searching
	 * its children.
	 */
	static class ViewHolder {
		TextView appName;
		TextView orderId;
		TextView price;
		TextView date;
		TextView time;
		TextView status;
	}

}
