/*
 * Builds and refreshes a dashboard panel that lists system messages. The constructor reads layout
 * metrics from the activity and fills `models` from a JSON response cached in preferences. It then
 * requests the first page from the server through Volley. `createView` creates `frameBound`, and
 * every show method draws into it, so it must exist before any of them runs. Parsed server results
 * are copied into the same list the adapter holds, and the panel then shows the list, an
 * empty-state text, or a retry view or dialog. The shared Handler gets show and hide
 * progress-dialog messages around each request.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageView {
	
	private final static String TAG = "MessageView";
	private KNPlatformDashboardActivity activity;
	private RelativeLayout frameBound;
	private List<MessageModel> models;
	private ListView messageList;
	private MessageAdapter messageAdapter;
	private Handler handler;
	private RelativeLayout noHistoryView;
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private RelativeLayout.LayoutParams messageParams;
	private RelativeLayout.LayoutParams noHistoryViewParams;
	/**
	 * Raw JSON string last taken from the cache or from the server; each new response is compared
	 * with it to skip redundant redraws.
	 */
	private String localMessageResponse;
	/**
	 * Content size and scale factors are captured once at construction, so sizes are design-unit
	 * constants times these, e.g. 100 * scale_w.
	 */
	private int width_, height_;
	private float scale_w, scale_h;
	private boolean isLandscape;
	private TextView retryText;
	
	public MessageView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		initModels();
	}
	
	/**
	 * The list exists before any cache or network result arrives, so the later `clear`/`addAll`
	 * always has a target. The first request asks for page 0 with 10 items.
	 */
	private void initModels() {
		models = new ArrayList<MessageModel>();
		loadCache();
		
		getMessageList(0, 10);
	}
	
	private void loadCache() {
		// The preference key is the path of a fresh request model, the same key the success
		// handler saves under, so a cache hit is the last successful response.
		localMessageResponse = PreferenceUtils.loadString(activity, new MessageRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localMessageResponse)) {
			try {
				JSONObject response = new JSONObject(localMessageResponse);
				List<MessageModel> cacheModels = parseMessageResponse(response);
				if (cacheModels != null) {
					models = cacheModels;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts only responses whose "error" key exists and equals 0 and that hold a `msgs.msg`
	 * array. Null means failure to every caller. One item missing id, title, is_read or
	 * publish_time rejects the whole response, so a partial list is never returned.
	 */
	private List<MessageModel> parseMessageResponse(JSONObject response) {
		try {
			List<MessageModel> parseModels = null;
			if (response.has("error") && response.optInt("error") == 0) {
				if (!response.has("msgs")) {
					return null;
				}
				JSONObject msgs = response.getJSONObject("msgs");
				if (!msgs.has("msg") || msgs == null || msgs.equals(null)) {
					return null;
				}
				JSONArray msg = msgs.getJSONArray("msg");
				if (msg == null || msg.equals(null)) {
					return null;
				}
				parseModels = new ArrayList<MessageModel>();
				for (int i = 0; i < msg.length(); i++) {
					JSONObject msg_item = msg.getJSONObject(i);
					if (!msg_item.has("id") || !msg_item.has("title") || !msg_item.has("is_read")|| !msg_item.has("publish_time")) {
						return null;
					}
					MessageModel model = new MessageModel();
					model.setId(msg_item.getString("id"));
					model.setTitle(TextUtils.isEmpty(msg_item.getString("title")) ? "" : msg_item.getString("title"));
					// Only the exact string "1" counts as read; "0", "true" or anything else gives
					// false.
					model.setIsRead(msg_item.getString("is_read").equals("1"));
					model.setDate(TextUtils.isEmpty(msg_item.getString("publish_time")) ? "" : msg_item.getString("publish_time"));
					parseModels.add(model);
				}
				return parseModels;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Built anew on each call and replaces everything in `frameBound`. The text box height stops
	 * where the retry icon's top would be, so bottom-aligned text sits in the same spot as the
	 * retry message. Example: portrait with both scales 1 gives iconWidth 100 and height 468 - 50
	 * = 418.
	 */
	private void showNoHistoryView(String textContent) {
		
		int iconWidth = isLandscape ? (int)(100 * scale_h) : (int)(100 * scale_w);
		int textSize = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		int space = isLandscape ? (int)(40 * scale_h) : (int)(40 * scale_w);
		int frameWidth_ = width_;
		int frameHeight_ = isLandscape ? (int)(270 * scale_h - iconWidth / 2) : (int)(468 * scale_h - iconWidth / 2);
		
		noHistoryView = new RelativeLayout(activity);
		noHistoryViewParams = new RelativeLayout.LayoutParams(width_, height_);
		noHistoryViewParams.topMargin = 0;
		noHistoryViewParams.leftMargin = 0;
		TextView text = new TextView(activity);
		text.setText(textContent);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text.setTextColor(UIUtils.TEXT_COLOR);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		text.setPadding(space, 0, space, space);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(frameWidth_, frameHeight_);
		textParams.leftMargin = 0;
		textParams.topMargin = 0;
		noHistoryView.addView(text, textParams);
		frameBound.removeAllViews();
		frameBound.addView(noHistoryView, noHistoryViewParams);
	}
	
	/**
	 * With nothing listed, shows a full-frame retry view, built once and then reused. When
	 * messages are already listed, it keeps them and shows a dialog instead.
	 */
	private void showRetryView() {
		if (models == null || models.size() == 0) {
			if (retryView != null) {
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
				return;
			} else {
				int iconWidth = isLandscape ? (int)(100 * scale_h) : (int)(100 * scale_w);
				
				int frameWidth_ = isLandscape ? (int)(1136 * scale_w) : (int)(640 * scale_w);
				int frameHeight_ = isLandscape ? (int)(540 * scale_h) : (int)(1036 * scale_h);
				
				int textWidth = isLandscape ? (int)(1070 * scale_w) : (int)(640 * scale_w);;
				int textHeight = isLandscape ? (int)(270 * scale_h - iconWidth / 2) : (int)(468 * scale_h - iconWidth / 2);

				int textSize = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
				int space = isLandscape ? (int)(40 * scale_h) : (int)(40 * scale_w);
				retryView = new RelativeLayout(activity);
				retryViewParams = new RelativeLayout.LayoutParams(frameWidth_, frameHeight_);
				retryViewParams.leftMargin = 0;
				retryViewParams.topMargin = 0;
				
				ImageView iconView = new ImageView(activity);
				// Passes the normal retry image followed by the pressed image twice to
				// StatefulView, which makes the icon's stateful background.
				Integer[] iconResIds = {
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_dashboard_retry_button"),
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed")
				};
				StatefulView sf = new StatefulView(activity);
				Drawable statefulBg  = sf.setbg(iconResIds, iconWidth, iconWidth);
				iconView.setBackgroundDrawable(statefulBg);
				
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
				// Centres the icon on the design point (568, 270) in landscape or (320, 468) in
				// portrait. Example: portrait with scale 1 gives left 320 - 50 = 270 and top 468 -
				// 50 = 418.
				iconParams.leftMargin = isLandscape ? (int)(568 * scale_w - iconWidth / 2) : (int)(320 * scale_w - iconWidth / 2);
				iconParams.topMargin = isLandscape ? (int)(270 * scale_h - iconWidth / 2) : (int)(468 * scale_h - iconWidth / 2);
				retryView.addView(iconView, iconParams);
				
				retryText = new TextView(activity);
				retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
				retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				retryText.setTextColor(UIUtils.TEXT_COLOR);
				retryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				retryText.setPadding(0, 0, 0, space);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(textWidth, textHeight);
				textParams.leftMargin = 0;
				textParams.topMargin = 0;
				retryView.addView(retryText, textParams);
				
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
				
				// Tapping the icon repeats the first-page request; a failure of that request comes
				// back here and reuses the same view.
				iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getMessageList(0, 10);
					}
				});
				return;
			}
		}
		
		// messages are already shown, so offer a retry dialog instead of replacing them
		String lb = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
		String rb = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String message = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
		try {
			// The second button carries the retry label and repeats the first-page request; cancel
			// just closes the dialog.
			CommonDialog dialog = new CommonDialog(activity, lb, rb, message, true) {
				@Override
				public void onSecond() {
					getMessageList(0, 10);
				}
			};
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Must run before any show method or network callback that draws, since they all use
	 * `frameBound`.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_ + 1000, height_);
		frameBound.setLayoutParams(params);
		showMessageView();
	}
	
	public void dispatchProfileRequestError() {
		// Hides the progress dialog that `getMessageList` showed before choosing the retry view or
		// dialog.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		showRetryView();
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	/**
	 * Fills the request with device identity from KNPlatform and the user id and token from
	 * preferences. `from` goes in as the page and `num` as the count. It then shows the progress
	 * dialog and queues the request on the shared queue. Both network failure and an unusable
	 * response end in `dispatchProfileRequestError`.
	 */
	public void getMessageList(int from, int num) {
		final MessageRequestModel requestModel = new MessageRequestModel();
		requestModel.setImei(KNPlatform.getInstance().getDeviceId());
		requestModel.setImsi(KNPlatform.getInstance().getIMSI());
		requestModel.setAndroidId(KNPlatform.getInstance().getAndroidId());
		requestModel.setMac(KNPlatform.getInstance().getMacAddress());
		requestModel.setOsVer(KNPlatform.getInstance().getOsver());
		requestModel.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		requestModel.setAppid(KNPlatform.getInstance().getAppId());
		requestModel.setChcode(KNPlatform.getInstance().getChcode());
		requestModel.setDeviceid(KNPlatform.getInstance().getDeviceId());
		requestModel.setDevicename(KNPlatform.getInstance().getDeviceName());
		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		requestModel.setUserId(userId);
		requestModel.setToken(token);
		requestModel.setPage(from);
		requestModel.setNum(num);
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		KLog.d(TAG, requestModel.toUrl());
		RequestQueue _messageListQueue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity());
		
		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dispatchProfileRequestError();
				arg0.printStackTrace();
			}
		};
		
		HashMap<String, String> map = new HashMap<String, String>();	
		CustomVolleyRequest jsonObjectRequest_ = new CustomVolleyRequest(requestModel.toUrl(), map, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// an unchanged response needs no redraw
						if (localMessageResponse.equals(response.toString())) {
							// An identical JSON string means the panel already shows this data, so
							// only the progress dialog is hidden.
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						} else {
							int errorCode = response.optInt("error");
							// Error codes 1 to 19 show the server's "msg" text, and the dialog
							// callback logs the user out.
							if (errorCode > 0 && errorCode < 20) {
								String message = response.optString("msg");
								CommonDialog.CommonDialogCallback cb = new CommonDialog.CommonDialogCallback() {
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								};
								CommonDialog.onErrorCodeWithCallback(activity, message, cb, false);
							} else {
								// Every other response goes to the parser, which returns null
								// unless the error code is 0, so these cases become the retry
								// path.
								List<MessageModel> parseModels = parseMessageResponse(response);
								if (parseModels == null) {
									dispatchProfileRequestError();
								} else {
									// The response is saved before the list swap, so the next
									// construction shows it from the cache.
									PreferenceUtils.saveString(activity, new MessageRequestModel().getPath(), response.toString());
									localMessageResponse = response.toString();
									handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
									KLog.d(TAG, response.toString());
									// `clear` and `addAll` keep the same list object that was
									// given to MessageAdapter, so its refresh sees the new items.
									models.clear();
									models.addAll(parseModels);
									showMessageView();
								}
							}
						}
					}
		}, 
		errorListener);

		_messageListQueue.add(jsonObjectRequest_);
	}
	
	/**
	 * Shows the back control, which returns to the profile view. An empty list gets the no-message
	 * text. Otherwise the list view is built on the first call and reattached with a data refresh
	 * later.
	 */
	public void showMessageView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
		if (models.size() == 0) {
			showNoHistoryView(KNPlatformResource.getInstance().getString(activity, "k9_system_message_no_message_text"));
		} else {
			if (messageList != null) {
				frameBound.removeAllViews();
				frameBound.addView(messageList, messageParams);
				if (models != null && models.size() != 0) {
					messageAdapter.notifyDataSetChanged();
				}
				return;
			} else {
				// The list is 170 design units wider than the content area.
				int messageViewWidth = width_ +  (int)(170 * scale_w);
				int messageViewHeight = height_;
				messageParams = new RelativeLayout.LayoutParams(messageViewWidth, messageViewHeight);
				messageParams.topMargin = 0;
				messageParams.leftMargin = 0;
				messageList = new ListView(activity);
				messageList.setBackgroundColor(UIUtils.CN_BG_WHITE);
				RelativeLayout headerView = new RelativeLayout(activity);
				// The header spacer is 20 design units tall, except in landscape with the
				// dashboard hidden, where it is 70.
				if (!Channel.dashboardIsHide(activity)) {
					AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width_, (int)(20 * scale_h));
					headerView.setLayoutParams(headerParams);
				} else {
					if (isLandscape) {
						AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width_, (int)(70 * scale_h));
						headerView.setLayoutParams(headerParams);
					} else {
						AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width_, (int)(20 * scale_h));
						headerView.setLayoutParams(headerParams);
					}
				}
				messageList.addHeaderView(headerView);
				headerView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				
				RelativeLayout footerView = new RelativeLayout(activity);
				AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(width_, (int)(20 * scale_h));
				footerView.setLayoutParams(footerParams);
				footerView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				messageList.addFooterView(footerView);
				
				messageAdapter = new MessageAdapter(activity, handler, models, isLandscape);
				messageList.setAdapter(messageAdapter);
				messageList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
				messageList.setDividerHeight((int)(2 * activity.getHeightScale()));
				messageList.setSelector(new ColorDrawable(UIUtils.CN_BG_WHITE));
				// A transparent cache colour hint so scrolling doesn't paint a solid colour behind
				// rows.
				messageList.setCacheColorHint(0x00000000);
				messageList.setVerticalScrollBarEnabled(false);
				messageList.setHorizontalScrollBarEnabled(false);
				
				frameBound.removeAllViews();
				frameBound.addView(messageList, messageParams);
			}
		}
	}
	
	/**
	 * Marks the first message with this id as read and refreshes the list. An already-read or
	 * unknown id changes nothing. The id is logged once per item visited.
	 */
	public void updateView(String messageId) {
		for (MessageModel model : models) {
			KLog.d(TAG, messageId);
			if (model.getId().equals(messageId) && !model.getIsRead()) {
				model.setIsRead(true);
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
