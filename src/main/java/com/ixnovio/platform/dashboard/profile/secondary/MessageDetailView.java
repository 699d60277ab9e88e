/*
 * Shows one message's detail inside a RelativeLayout frame supplied to the dashboard activity. The
 * constructor first restores the last good JSON reply for this message id from preferences, then
 * starts a network request through the shared Volley queue. createView builds the frame and draws
 * whatever model was cached. A fresh reply that differs from the cached text is parsed, saved as
 * the new cache and redrawn. Failures show a retry screen, or a retry dialog when content is
 * already on screen, and the progress dialog is shown and hidden by messages sent to the handler
 * passed in.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailView {
	
	/**
	 * Holds the views that get filled from the model. It is kept as the tag of messageDetailView
	 * so a later showMessageDetailView call can refill the same views instead of building them
	 * again; image and text are only set for type "1" messages.
	 */
	static class ViewHolder {
		TextView titleText;
		TextView nameText;
		TextView dateText;
		TextView text;
		ImageView image;
		
	}
	
	private KNPlatformDashboardActivity activity;
	private static final String TAG = "MessageDetailView";
	/**
	 * Per-axis scale factors from the activity. Sizes below are written in fixed units, such as a
	 * 640 by 936 portrait or 1136 by 540 landscape grid for the retry screen, and multiplied by
	 * these.
	 */
	private float scale_w;
	private float scale_h;
	private int width_;
	private int height_;

	/**
	 * Root container returned by getFrameBound. It is null until createView runs, and the reply
	 * handlers add and remove views in it.
	 */
	private RelativeLayout frameBound;
	
	private boolean isLandscape;
	private RelativeLayout messageDetailView;
	private RelativeLayout.LayoutParams messageDetailParams;
	
	/**
	 * Retry screen built on the first failure that has no model to show, then reused by later
	 * failures.
	 */
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView retryText;
	private ImageLoader loader;
	/**
	 * Raw JSON text of the last reply that parsed, or the default passed to loadString when
	 * nothing is stored. Each new reply is compared with it so unchanged content is not redrawn.
	 */
	private String localMessageDetailResponse;
	private String msgId;
	
	
	private Handler handler;
	/**
	 * Parsed message currently shown. It stays null until the cache or a reply parses, and whether
	 * it is null decides between the retry screen and the retry dialog.
	 */
	private MessageDetailModel model;

	public MessageDetailView(KNPlatformDashboardActivity activity, Handler handler, String msgId) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.msgId = msgId;
		// The image loader uses the app-wide request queue and the singleton LRU image cache.
		RequestQueue mQueue = SharedRequestQueue.get(activity);
		LruImageCache imageCache = LruImageCache.getInstance();
		this.loader = new ImageLoader(mQueue, imageCache);
		// Runs last because the request it starts reads msgId and handler.
		initModels();
	}

	private void initModels() {
		// The cache is read before the request goes out so that a matching reply can be recognized
		// as unchanged.
		loadCache();
		getMessageDetail();
	}

	private void loadCache() {
		
		// The key is the detail request's path plus "/" plus the message id, the same key
		// getMessageDetail saves under, so each message has its own entry.
		localMessageDetailResponse = PreferenceUtils.loadString(activity, new MessageDetailRequestModel().getPath() + "/" + msgId, "");

		try {
			if (!TextUtils.isEmpty(localMessageDetailResponse)) {
				JSONObject localMessageDetailJSonObject = new JSONObject(localMessageDetailResponse);
				MessageDetailModel detailModel = parseMessageDetailResponse(localMessageDetailJSonObject);
				// Cached text that fails to parse leaves model null, and the view then waits for
				// the network reply.
				if(detailModel != null)
					model = detailModel;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null unless the reply has "error" equal to 0 and a "msg" object carrying type,
	 * title, publish_time and from. Type "1" adds an optional picture URL and the content text,
	 * type "2" adds a web page URL, and any other type keeps only the header fields. A "msg" that
	 * is not an object throws here and also yields null.
	 */
	private MessageDetailModel parseMessageDetailResponse(JSONObject response) {
		MessageDetailModel detailModel = null;
		try {
			if(response.has("error") && response.optInt("error")==0){
				if (response.has("msg")) {
					JSONObject detailobj = response.getJSONObject("msg");
					if(detailobj.has("type") && detailobj.has("title") && detailobj.has("publish_time") && detailobj.has("from")) {
						MessageDetailModel parsedModel = new MessageDetailModel();
						parsedModel.setType(detailobj.getString("type"));
						parsedModel.setTitle(detailobj.getString("title"));
						parsedModel.setDate(detailobj.getString("publish_time"));
						
						if(parsedModel.getType().equals("1")){
							String pic = detailobj.optString("pic");
							if(!TextUtils.isEmpty(pic))
								parsedModel.setImageUrl(pic);
							parsedModel.setContent(detailobj.optString("content"));
						}else if(parsedModel.getType().equals("2")){
							parsedModel.setWebUrl(detailobj.optString("url"));
						}
						parsedModel.setName(detailobj.getString("from"));
						detailModel = parsedModel;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailModel;
	}
	
	/**
	 * With a model already on screen, the failure appears as a dialog whose second button reissues
	 * the request, and the shown content stays. Without a model, the frame's contents are replaced
	 * by the retry screen.
	 */
	private void showRetryView() {
		if(model != null){
			String cancelText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String retryButtonText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String networkErrorText = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			try {
				CommonDialog dialog = new CommonDialog(activity, cancelText, retryButtonText, networkErrorText, true) {
					@Override
					public void onSecond() {
						getMessageDetail();
					}
				};
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(retryView != null){
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
		}else{
			int retry_width;
			int retry_height;
			int image_width = 100;
			// Portrait example with scale_w 1.5: the screen is 960 wide and image_width becomes
			// 150, so the button's left margin of 320*1.5-75 = 405 centers it horizontally.
			retry_width = isLandscape ? (int) (1136 * scale_w) : (int) (640 * scale_w);
			retry_height = isLandscape ? (int) (540 * scale_h) : (int) (936 * scale_h);
			
			image_width = isLandscape ? (int) (image_width * scale_h) : (int) (image_width * scale_w);
			
			int text_width = isLandscape ? (int) (1136 * scale_w) : (int) (640 * scale_w);
			// The text box's height equals the button's top margin, so the box ends where the
			// button starts. Bottom gravity plus bottom padding then places the message just above
			// the button.
			int text_height = isLandscape ? (int) (270 * scale_h - image_width / 2) : (int) (468 * scale_h - image_width / 2);
			int text_size = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			int text_padding = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);
			
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams( retry_width, retry_height);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;
			ImageView image_button = new ImageView(activity);
			// Drawable ids for the button states handed to StatefulView; the second and third
			// share the pressed image.
			Integer[] resIds = new Integer[]{KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed")};
			StatefulView statefulView = new StatefulView(activity);
			Drawable bg  = statefulView.setbg(resIds, image_width, image_width);
			image_button.setBackgroundDrawable(bg);
			RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(image_width, image_width);
			image_layout.leftMargin = isLandscape ? (int) (568 * scale_w - image_width / 2): (int) (320 * scale_w - image_width / 2);
			image_layout.topMargin = isLandscape ? (int) (270 * scale_h - image_width / 2): (int) (468 * scale_h - image_width / 2);
			retryView.addView(image_button, image_layout);
			
			retryText = new TextView(activity);
			String text = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			retryText.setText(text);
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			retryText.setPadding(0, 0, 0, text_padding);
			
			RelativeLayout.LayoutParams text_layout = new RelativeLayout.LayoutParams(text_width, text_height);
			text_layout.leftMargin = 0;
			text_layout.topMargin = 0;
			retryView.addView(retryText, text_layout);
			
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
			
			// Tapping retries the request. A new failure comes back to this method and reuses the
			// retryView built here.
			image_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMessageDetail();
				}
			});
		}
		
	}

	


	/**
	 * Must run before a reply is handled, since the reply handlers and showRetryView add views to
	 * frameBound. A cached model is drawn right away; otherwise the frame stays empty until the
	 * reply arrives.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams boundsParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundColor(UIUtils.CN_BG_WHITE);
		frameBound.setLayoutParams(boundsParams);
		showMessageDetailView();
	}
	/**
	 * Shared failure path for transport errors and for replies that do not parse. It hides the
	 * progress dialog before choosing the retry form.
	 */
	public void dispatchMessageDetailRequestError(){
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		showRetryView();
	}
	public RelativeLayout getFrameBound(){
		return frameBound;
	}
	/**
	 * Builds the signed detail request from the stored user id and login token, shows the progress
	 * dialog, and queues the request on the queue tied to the root activity's application context.
	 * Replies are handled in the listener below, and transport failures go to errorListener.
	 */
	public void getMessageDetail() {
		MessageDetailRequestModel detailRequestModel = new MessageDetailRequestModel();
		detailRequestModel.setBasicParams();
		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		detailRequestModel.setUserId(userId);
		detailRequestModel.setToken(token);
		detailRequestModel.setMsgId(msgId);
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		KLog.d(TAG, detailRequestModel.toUrl());
		Context mContext = KNPlatform.getInstance().getRootActivity().getApplicationContext();
		RequestQueue asyncQueue = SharedRequestQueue.get(mContext);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchMessageDetailRequestError();
				error.printStackTrace();
			}
		};
		HashMap<String, String> resherders = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(detailRequestModel.toUrl(), resherders, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// An identical reply means the cached content already on screen is current, so
				// only the progress dialog is hidden.
				if(localMessageDetailResponse.equals(response.toString())){
					handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				}else{
					int error = response.optInt("error");
					// Error codes 1 through 19 show the server's msg text in a dialog whose
					// callback logs the user out through LoginController. All other codes go on to
					// parsing, where any nonzero code yields null and the retry path.
					if(error > 0 && error < 20){
						String text = response.optString("msg");
						CommonDialog.CommonDialogCallback callback = new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						};
						CommonDialog.onErrorCodeWithCallback(activity, text, callback , false);
					}else{
						MessageDetailModel detailModel = parseMessageDetailResponse(response);
						if(detailModel == null){
							dispatchMessageDetailRequestError();
						}else{
							// Only a reply that parses is cached, so loadCache reads back a
							// message that can be displayed.
							PreferenceUtils.saveString(activity, new MessageDetailRequestModel().getPath() + "/" + msgId, response.toString());
							localMessageDetailResponse = response.toString();
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
							model = detailModel;
							// The old detail view is dropped so that showMessageDetailView builds
							// a fresh layout. The reuse branch there only refills text and image,
							// and would keep the structure built for the previous message type.
							if(messageDetailView != null){
								frameBound.removeView(messageDetailView);
								messageDetailView = null;
							}
							showMessageDetailView();
						}
					}
				}
			}

		}, errorListener);  
		asyncQueue.add(request);
	}
	public void showMessageDetailView() {
		// The back button is made visible and rebound on each call; tapping it builds a new
		// MessageView and forwards the activity to its frame.
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageView messageView = new MessageView(activity, handler);
				messageView.createView();
				activity.forward(messageView.getFrameBound());
			}
		});
		// With no model nothing is drawn here, and the retry path or a later reply fills the
		// frame.
		if(model!=null){
			ViewHolder holder;
			// An existing view means its ViewHolder tag is reused, and only the text and image
			// below are refreshed.
			if(messageDetailView != null){
				holder = (ViewHolder) messageDetailView.getTag();
			}else{
				holder = new ViewHolder();
				int padding_size = 40;
				int padding_size_big = 80;
				int padding_size_smallest = 25;
				// The card is 40 units smaller than the frame on each axis and is placed 20 units
				// in, leaving an even 20-unit margin on all four sides.
				int content_padding_height = height_ - (int)(padding_size * scale_h);
				int content_padding_width = width_ - (int)(padding_size * scale_w);
				int title_height = 172;
				int title_height_small = 120;
				// Header heights: with scale_h 1 in portrait the header is 172 units, its bottom
				// 50 hold the author and date row, and the title gets the remaining 122. Landscape
				// uses 120 for the header.
				title_height =  isLandscape ? (int)(title_height_small * scale_h) : (int)(title_height * scale_h);
				int title_height_small_small = 50;
				int detail_height = (int)(title_height_small_small * scale_h);
				int detail_padding_height = title_height - detail_height;
				int detail_padding_width = 400;
				// The author name gets the first 400 scaled units of the row, and the date starts
				// at that same offset.
				detail_padding_width = (int)(detail_padding_width * scale_w);

				// Body text width is the frame width less 80 units, which is 40 units narrower
				// than the card.
				int content_padding_bottom = width_ - (int) (padding_size_big * scale_w);
				int content_pic_height = 340;
				content_pic_height = (int)(content_pic_height * scale_h);
				
				int text_small_padding =  isLandscape ? (int) (padding_size_smallest * scale_h) : (int) (padding_size_smallest * scale_w);
				int text_padding = isLandscape ? (int) (padding_size * scale_h) : (int) (padding_size * scale_w);
				int text_title_size =  isLandscape ? (int)(UIUtils.SMALL_TEXT_SIZE * scale_h) : (int)(UIUtils.SMALL_TEXT_SIZE * scale_w);
				int text_small_size = isLandscape ? (int)(UIUtils.SMALL_TEXT_SIZE * scale_h) : (int)(UIUtils.SMALL_TEXT_SIZE * scale_w);
				
				messageDetailView = new RelativeLayout(activity);
				messageDetailView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				messageDetailParams = new RelativeLayout.LayoutParams( width_, height_);
					messageDetailParams.leftMargin = 0;
					messageDetailParams.topMargin = 0;
					
					RelativeLayout contentOut = new RelativeLayout(activity);
					contentOut.setBackgroundColor(UIUtils.CN_BG_WHITE);
					RelativeLayout content = new RelativeLayout(activity);
					content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
					RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(content_padding_width, content_padding_height);
					contentParams.leftMargin = (int) (20 * scale_w);
					contentParams.topMargin = (int) (20 * scale_h);
					
					
					RelativeLayout contentTitle = new RelativeLayout(activity);
					contentTitle.setBackgroundColor(0);
					RelativeLayout.LayoutParams contentTitleParams = new RelativeLayout.LayoutParams(content_padding_width, title_height);
					contentTitleParams.leftMargin = 0;
					contentTitleParams.topMargin = 0;
					
					TextView contentTitleText = new TextView(activity);
					// Capped at two lines so the title stays above the author and date row.
					contentTitleText.setMaxLines(2);
					contentTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_title_size);
					contentTitleText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
					contentTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					contentTitleText.setPadding(text_padding, text_small_padding, text_padding, 0);
					RelativeLayout.LayoutParams contentTitleTextParams = new RelativeLayout.LayoutParams( content_padding_width, detail_padding_height);
					contentTitleTextParams.leftMargin = 0;
					contentTitleTextParams.topMargin = 0;
					contentTitle.addView(contentTitleText, contentTitleTextParams);
					holder.titleText = contentTitleText;
					
					TextView authorName = new TextView(activity);
					authorName.setSingleLine();
					authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_small_size);
					authorName.setTextColor(UIUtils.TEXT_COLOR);
					authorName.setGravity(Gravity.TOP | Gravity.LEFT);
					authorName.setPadding(text_padding, 0, text_padding, 0);
					RelativeLayout.LayoutParams authorNameParams = new RelativeLayout.LayoutParams( detail_padding_width, detail_height);
					authorNameParams.topMargin = detail_padding_height;
					authorNameParams.leftMargin = 0;
					contentTitle.addView(authorName, authorNameParams);
					holder.nameText = authorName;
					
					TextView contentTitleDateText = new TextView(activity);
					contentTitleDateText.setSingleLine();
					contentTitleDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_small_size);
					contentTitleDateText.setTextColor(UIUtils.TEXT_COLOR);
					contentTitleDateText.setGravity(Gravity.RIGHT);
					RelativeLayout.LayoutParams contentTitleDateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, detail_height);
					contentTitleDateParams.topMargin = detail_padding_height;
					contentTitleDateParams.leftMargin = detail_padding_width;
					contentTitle.addView(contentTitleDateText, contentTitleDateParams);
					holder.dateText = contentTitleDateText;
					
					content.addView(contentTitle, contentTitleParams);
					
					ScrollView contentScrolView = new ScrollView(activity);
					contentScrolView.setBackgroundColor(UIUtils.CN_BG_GRAY_PRESSED);
					RelativeLayout.LayoutParams contentScrolViewParams = new RelativeLayout.LayoutParams(content_padding_width, RelativeLayout.LayoutParams.MATCH_PARENT);
					// The scroll area starts at the bottom of the header and fills the rest of the
					// card.
					contentScrolViewParams.topMargin = title_height;
					// Type "1" shows text, with a picture above it when an image URL exists. Type
					// "2" embeds the web page, and other types leave the scroll area empty.
					if(model.getType()!=null && model.getType().equals("1")){
						if(!TextUtils.isEmpty(model.getImageUrl())){
							LinearLayout contentScrollImageTextLayout = new LinearLayout(activity);
							contentScrollImageTextLayout.setOrientation(LinearLayout.VERTICAL);
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							contentScrollImageTextLayout.setLayoutParams(params);
							
							ImageView contentScrolImageView = new ImageView(activity);
							LinearLayout.LayoutParams contentScrolImageViewParams = new LinearLayout.LayoutParams(content_padding_width, content_pic_height);
							contentScrolImageView.setLayoutParams(contentScrolImageViewParams);
							contentScrollImageTextLayout.addView(contentScrolImageView);
							holder.image = contentScrolImageView;
							
							TextView contentScrollTextView = new TextView(activity);
							contentScrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_title_size);
							contentScrollTextView.setTextColor(UIUtils.TEXT_COLOR);
							contentScrollTextView.setGravity(Gravity.LEFT | Gravity.TOP);
							contentScrollTextView.setPadding(text_padding, text_small_padding, text_padding, text_small_padding);
							contentScrollTextView.setLineSpacing(0, 1.2f);
							
							LinearLayout.LayoutParams contentScrollTextViewParams = new LinearLayout.LayoutParams(content_padding_bottom, LinearLayout.LayoutParams.WRAP_CONTENT);
							contentScrollTextView.setLayoutParams(contentScrollTextViewParams);
							contentScrollImageTextLayout.addView(contentScrollTextView);
							contentScrolView.addView(contentScrollImageTextLayout);
							contentScrolView.setLayoutParams(contentScrolViewParams);
							holder.text = contentScrollTextView;
						}else{
							TextView contentScrollText = new TextView(activity);
							contentScrollText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_title_size);
							contentScrollText.setTextColor(UIUtils.TEXT_COLOR);
							contentScrollText.setGravity(Gravity.TOP | Gravity.LEFT);
							contentScrollText.setPadding(text_padding, text_small_padding, text_padding, text_small_padding);
							contentScrollText.setLineSpacing(0, 1.2f);
							contentScrollText.setMovementMethod(ScrollingMovementMethod.getInstance());
							
							RelativeLayout.LayoutParams contentScrollTextParams = new RelativeLayout.LayoutParams(content_padding_bottom, RelativeLayout.LayoutParams.WRAP_CONTENT);
							
							contentScrollTextParams.topMargin = (int) (20 * scale_h);
							contentScrollTextParams.leftMargin = 0;
							
							contentScrolView.addView(contentScrollText, contentScrollTextParams);
							contentScrolView.setLayoutParams(contentScrolViewParams);
							holder.text = contentScrollText;
						}
					}else if(model.getType()!=null &&model.getType().equals("2")){
						WebView webView = new WebView(activity);
						webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				        webView.setVerticalScrollbarOverlay(true);
				        webView.setHorizontalScrollbarOverlay(false);
				        webView.setVerticalScrollBarEnabled(true);
				        webView.setHorizontalScrollBarEnabled(false);
				        // JavaScript on, no saved form data, zoom controls on, network-only
				        // loading, and a wide viewport with overview mode so the page is scaled to
				        // the view width.
				        webView.getSettings().setJavaScriptEnabled(true);
				        webView.getSettings().setSaveFormData(false);
				        WebSettings webSettings = webView.getSettings();
				        webSettings.setSupportZoom(true);
				        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				        webSettings.setBuiltInZoomControls(true);
				        webSettings.setUseWideViewPort(true);
				        webSettings.setLoadWithOverviewMode(true);
					    // Returning the default from shouldOverrideUrlLoading keeps link
					    // navigation inside this WebView.
					    webView.setWebViewClient(new WebViewClient(){
					    	@Override
			                public boolean shouldOverrideUrlLoading(WebView view, String url) {
			                  return super.shouldOverrideUrlLoading(view, url);
			                }
					    });
					    RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams( content_padding_width, RelativeLayout.LayoutParams.MATCH_PARENT);
					    webViewParams.leftMargin = 0;
					    webViewParams.topMargin = 0;
					    contentScrolView.addView(webView, webViewParams);
					    String url = model.getWebUrl();
					    KLog.d(TAG, url);
					    webView.loadUrl(url);
					}
					content.addView(contentScrolView,contentScrolViewParams);
					
					LinearLayout linearLayout = new LinearLayout(activity);
					linearLayout.setBackgroundColor(UIUtils.LINE_COLOR);
					RelativeLayout.LayoutParams texts = new RelativeLayout.LayoutParams(content_padding_width, UIUtils.STROKE_WIDTH);
					// A line one stroke thick at the header's bottom edge separates the header
					// from the body.
					texts.topMargin = title_height;
					texts.leftMargin = 0;
					content.addView(linearLayout , texts);
					
					contentOut.addView(content, contentParams);
				
					
					// The whole card scrolls inside this outer ScrollView, while the body also has
					// its own inner ScrollView.
					ScrollView outScroll = new ScrollView(activity);
					outScroll.addView(contentOut);
					messageDetailView.addView(outScroll, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					messageDetailView.setTag(holder);
					// Any retry screen from an earlier failure is removed before the detail view
					// is added.
					if(retryView != null){
						frameBound.removeView(retryView);
					}
					frameBound.addView(messageDetailView, messageDetailParams);
			}
				// This filling runs for both new and reused views, and empty fields become "" so
				// old text is not left behind.
				holder.titleText.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
				holder.nameText.setText(TextUtils.isEmpty(model.getName()) ? "" : model.getName());
				if(!TextUtils.isEmpty(model.getDate())){
					// publish_time is read as seconds since the epoch; for example 86400 becomes
					// 86400000 ms before being formatted as month/day/year in the default time
					// zone.
					Long aLong = Long.parseLong(model.getDate());
					Long bLong = aLong * 1000;
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
					String d = format.format(new Date(bLong));
					holder.dateText.setText(d);
				}
				if(model.getType()!=null && model.getType().equals("1")){
					if(!TextUtils.isEmpty(model.getImageUrl())){
						int success_width = width_;
						int success_height = (int) (340 * scale_h);
						CustomImageListener listener = new CustomImageListener(holder.image, KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_default_image"),
								KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_failed_image"), 2);
						// The picture is requested with a maximum size of the frame width by 340
						// scaled units, the same height as the image view built above.
						loader.get(model.getImageUrl(), listener, success_width, success_height);
					}
					holder.text.setText(TextUtils.isEmpty(model.getContent()) ? "" : model.getContent());
				}
			}
		}

}
