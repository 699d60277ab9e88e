/*
 * Builds and shows a game-detail screen inside the dashboard. The screen has a header row (icon,
 * name, player count and a download-or-launch button), an auto-scrolling image banner and a
 * scrollable description. The constructor copies layout metrics, seeds the model from a cached
 * JSON response and at once queues a Volley request; createView then builds frameBound and adds
 * the detail layout. A response that differs from the cached text is parsed, saved to preferences
 * and pushed into views that are built once and updated later. Failures lead to a retry dialog or
 * retry view. The run button launches an installed game found by intent action, or drives a
 * download through the shared DownloadManager, with DownloadRequestCallBack pushing progress into
 * ItemViewHolder.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.BannerModel;
import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadInfo;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadManager;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadProgressButton;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadService;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.NetworkHelper;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This view shows the game detail loaded from the server.
 */
public class GameDetailView {

	/**
	 * Folder under "/sdcard/" for downloaded packages. The click listener and
	 * DownloadRequestCallBack.onSuccess both append "cn/" and the file name to it, so they must
	 * keep naming the same folder.
	 */
	private static final String PATH = "com.ixnovio.platform/download/";
	private static final String TAG = "GameDetailView";
	private KNPlatformDashboardActivity activity;
	/**
	 * Content size in pixels, taken from the activity. scale_w and scale_h turn design units into
	 * pixels, e.g. 40 design units at scale_w 1.5 become 60 pixels.
	 */
	private int width_, height_;
	private boolean isLandscape;
	private float scale_w, scale_h;
	/**
	 * frameBound is the outer container handed to the dashboard. It holds either gameDetailView or
	 * retryView, and the two are swapped with removeAllViews.
	 */
	private RelativeLayout frameBound, itemView, retryView, gameDetailView;
	private RelativeLayout.LayoutParams retryViewParams, gameDetailParams;
	private TextView retryText, desc;
	private AutoScrollImageView imageScroller;
	private IndicatorLinearLayout indicator;
	private RelativeLayout banner;
	private ItemViewHolder holder;
	private ImageLoader loader;
	private String appId;
	private Handler handler;
	private GameDetailModel model;
	/**
	 * Raw JSON text last loaded from the cache or received from the server. A response equal to it
	 * is not parsed again.
	 */
	private String localGameDetailResponse;
	private DownloadManager downloadManager;
	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Download record whose URL matches the model. It is set while the item row is built and
	 * replaced on each run-button click.
	 */
	private  DownloadInfo downLoadInfo = null;
	private boolean isDownload;
	private boolean isPaused = true;

	/**
	 * Metrics must be copied before initModels, because loadCache and getGameDetail run inside the
	 * constructor, so a request is already queued when the object is returned. The seed model
	 * carries only appId until the cache or the server supplies the rest.
	 */
	public GameDetailView(KNPlatformDashboardActivity act, Handler handler, String appId) {
		this.activity = act;
		this.handler = handler;
		isLandscape = act.isLandscape();
		width_ = act.getContentWidth();
		height_ = act.getContentHeight();
		scale_w = act.getWidthScale();
		scale_h = act.getHeightScale();
		model = new GameDetailModel();
		model.setAppId(appId);
		this.appId = appId;
		downloadManager = DownloadService.getDownloadManager(activity);
		initModels();
	}

	/**
	 * Sizes the outer container to the content area and shows the detail layout.
	 * showGameDetailView dereferences frameBound, so this must run before it.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(params);
		showGameDetailView();
	}
	
	/**
	 * Reached from the Volley error listener and when a response cannot be parsed.
	 */
	public void dispatchGameDetailRequestError(){
		// 12: close the progress dialog
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		showRetryView();
	}

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Reads the saved user id and login token, with an empty string when either is absent. It then
	 * builds the request, shows the progress dialog and queues the call; the result arrives later
	 * on one of the two listeners.
	 */
	public void getGameDetail() {
		GameDetailRequestModel request = new GameDetailRequestModel();
		request.setBasicParams();
		String user_id = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		request.setGid(appId);
		request.setUid(user_id);
		request.setToken(token);
		// 11: show the progress dialog
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		KLog.d(TAG, request.toUrl());
		RequestQueue queue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity());
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchGameDetailRequestError();
				KLog.w(TAG, error.toString());
			}
		};
		HashMap<String, String> map = new HashMap<String, String>();
		CustomVolleyRequest gameDetailRequest = new CustomVolleyRequest(request.toUrl(), map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				KLog.d(TAG, json.toString());
				// The model and views already reflect this text, so only the dialog is closed.
				if (localGameDetailResponse.equals(json.toString())) {
					handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				} else {
					// optInt yields 0 when "error" is absent. Codes 1 to 19 show the server
					// message, and the dialog callback logs the user out. Any other code, such as
					// 0 or 20, goes on to parsing.
					int errorCode = json.optInt("error");
					if (errorCode > 0 && errorCode < 20) {
						String msg = json.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {

							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else {
						// Null means "game" was missing or one of its required fields was absent
						// or of the wrong type.
						GameDetailModel res = parseGameDetailResponse(json);
						if (res == null) {
							dispatchGameDetailRequestError();
						} else {
							//Refresh cache with latest json.
							PreferenceUtils.saveString(activity, new GameDetailRequestModel().getPath(), json.toString());
							// Keeping the in-memory copy in step lets the next identical response
							// be recognised at the equality check above.
							localGameDetailResponse = json.toString();
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
							// The model is replaced before setViews because every view reads its
							// content from it.
							model = res;
							setViews();
							showGameDetailView();
						}
					}
				}
			}

		}, errListener);

		queue.add(gameDetailRequest);

	}

	/**
	 * The first call builds the detail container with 20-unit top and left margins, fills it and
	 * wires the back button to return to the game list. Later calls only reattach the existing
	 * layout, for example after the retry view replaced it.
	 */
	public void showGameDetailView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		if (gameDetailView != null) {
			frameBound.removeAllViews();
			frameBound.addView(gameDetailView, gameDetailParams);
		} else {
			// Leaves 40 design units of room around the layout: 20 for the margin and 20 opposite
			// it. For example, width_ 1280 and scale_w 1.0 give 1240. The height also subtracts 40
			// times scale_w.
			int widthDetailView = (int) (width_ - scale_w * 40);
			int heightDetailView = (int) (height_-scale_w*40);
			gameDetailView = new RelativeLayout(activity);
			float padding = isLandscape ? scale_h * 5 : scale_w * 5;
			gameDetailView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, padding,
					UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
			gameDetailParams = new RelativeLayout.LayoutParams(widthDetailView, heightDetailView);
			gameDetailParams.topMargin =  (int) (scale_h * 20);
			gameDetailParams.leftMargin = (int) (scale_w * 20);
			// addBanner and initOrResetItemView load images through this field, so it must be set
			// before setViews runs below.
			loader = new ImageLoader(SharedRequestQueue.get(activity), LruImageCache.getInstance());
			setViews();
			activity.getBackView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setToGamesView();
				}
			});
			frameBound.addView(gameDetailView, gameDetailParams);
		}

	}

	private void initModels() {
		loadCache();
		getGameDetail();
	}

	/**
	 * The preference key is the request path, which does not depend on the game. The cached model
	 * is adopted only when its app_id equals this view's appId. The raw text is kept either way
	 * and is compared against later responses. Malformed JSON is printed and the seed model stays.
	 */
	private void loadCache() {
		localGameDetailResponse = PreferenceUtils.loadString(activity, new GameDetailRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localGameDetailResponse)) {
			try {
				JSONObject res = new JSONObject(localGameDetailResponse);
				GameDetailModel detailModel = parseGameDetailResponse(res);
				if (detailModel != null && TextUtils.equals(appId, detailModel.getAppId())) {
					model = detailModel;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Every field is read with getString or getLong, so a missing or mistyped key throws
	 * JSONException. That exception is caught and null is returned. The locals desc and appId
	 * shadow fields of the same name; the fields are not changed here.
	 */
	private GameDetailModel parseGameDetailResponse(JSONObject json) {
		GameDetailModel detailModel = null;
		try {
			if (json.has("game")) {
				JSONObject game = json.getJSONObject("game");
				String iconUrl = game.getString("icon");
				String desc = game.getString("des");
				String appName = game.getString("name");
				String appId = game.getString("app_id");
				String downloadUrl = game.getString("download_url");
				GameDetailModel parsed = new GameDetailModel();
				parsed.setAppId(appId);
				parsed.setAppName(appName);
				parsed.setDesc(desc);
				parsed.setIconUrl(iconUrl);
				long players = game.getLong("user_num");
				parsed.setPlayers(players);
				parsed.setDownloadURL(downloadUrl);
				List<BannerModel> banners = new ArrayList<BannerModel>();
				// Reads exactly the five keys "pic1" to "pic5", in order, so one missing picture
				// key makes the whole parse return null.
				for(int i=1;i<6;i++){
					BannerModel bmodel = new BannerModel();
					bmodel.setLoader(loader);
					bmodel.setThumb(game.getString("pic"+i));
					banners.add(bmodel);
				}
				parsed.setBanners(banners);
				return parsed;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return detailModel;
	}

	/**
	 * Set items for this view, the layout is:</br>
	 * The item row with icon, name, players and run button.</br>
	 * Image banner.</br>
	 * A text view describe the game.</br>
	 * A line(divider).</br>
	 */
	private void setViews() {
		 // Children are added in this order, so later ones draw above earlier ones. addDivider
		 // adds a new line view on every call, while the other three build their views once and
		 // then update them.
		 initOrResetItemView();
		 addBanner(model.getBanners());
		 initOrResetDetailText();
		 addDivider();	
	}

	/**
	 * Creates the scrollable description text once and refreshes its content.
	 */
	@SuppressLint("NewApi")
	private void initOrResetDetailText() {
		// Built only on the first call. Later calls just change the text, and an empty description
		// leaves the previous text shown.
		if (desc == null) {
			int textPadding = (int) (40 * scale_h);
			// In landscape the text is a 340-unit left column whose top, at 160, sits under the
			// 160-unit item row; the banner starts at left 340 beside it. In portrait it spans the
			// width and starts at 540, which is the banner's top (160) plus its height (380).
			int widthDesc = isLandscape ? (int) (340 * scale_w) : (int) (width_ - 40 * scale_w);
			int heightDesc = (int) (height_ - 200 * scale_h);
			int textSize = isLandscape ? (int) (UIUtils.SMALL_TEXT_SIZE * scale_h) : (int) (UIUtils.SMALL_TEXT_SIZE * scale_w);
			RelativeLayout descContainer = new RelativeLayout(activity);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(widthDesc, heightDesc);
			containerParams.leftMargin = 0;
			containerParams.topMargin = isLandscape ? (int) (160 * scale_h) : (int) (540 * scale_h);
			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(widthDesc, heightDesc);
			desc = new TextView(activity);
			desc.setBackgroundColor(UIUtils.CN_BG_GRAY);
			desc.setTextColor(UIUtils.TEXT_COLOR);
			desc.setGravity(Gravity.TOP | Gravity.LEFT);
			desc.setPadding(textPadding, (int) (20 * scale_h), isLandscape ? (int) (20 * scale_h) : textPadding,
					textPadding);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels that were already
			// scaled above.
			desc.setTextSize(0, textSize);
			desc.setLineSpacing(0, 1.2f);
			// Lets text longer than the fixed-height box scroll inside it.
			desc.setMovementMethod(ScrollingMovementMethod.getInstance());
			descContainer.addView(desc, descParams);
			gameDetailView.addView(descContainer, containerParams);
		}
		if (!TextUtils.isEmpty(model.getDesc())) {
			desc.setText(model.getDesc());
		}
	}

	private void addDivider() {
		// Spans 1136 or 640 design units. The top margin of 160 equals the item row height, so the
		// line sits under the row.
		int rawWidth = isLandscape ? (int) (1136 * scale_w) : (int) (640 * scale_w);
		LinearLayout line = new LinearLayout(activity);
		line.setBackgroundColor(UIUtils.LINE_COLOR);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rawWidth,UIUtils.STROKE_WIDTH);
		params.leftMargin = 0;
		params.topMargin = (int) (160 * scale_h);
		gameDetailView.addView(line, params);
	}

	/**
	 * The first call builds the banner container, the scroller and the page indicator. Later calls
	 * clear the scroller's pages and refill them. A null or empty list leaves the scroller empty
	 * and skips both the indicator redraw and startScroll.
	 */
	private void addBanner(List<BannerModel> banners) {
		int bannerWidth = isLandscape ? (int) (490 * scale_w) : (int) (width_ - 40 * scale_w);
		int bannerHeight = (int) (380 * scale_h);
		int imgWidth = isLandscape ? (int) (450 * scale_w) : (int) (width_ - 80 * scale_w);
		int imgHeight = (int) (340 * scale_h);
		int indicatorWidth = isLandscape ? (int) (450 * scale_w) : (int) (width_ - 80 * scale_w);
		int indicatorHeight = (int) (80 * scale_h);
		
		if (banner == null) {
			banner = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth,
					bannerHeight);
			params.leftMargin = isLandscape ? (int)(340*scale_w):0;
			params.topMargin = (int) (160 * scale_h);
			banner.setId(2222);
			imageScroller = new AutoScrollImageView(activity, "gamedetail");
			imageScroller.setId(1111);
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
					indicatorWidth, indicatorHeight);
			indicatorParams.leftMargin = (int) (20 * scale_w);
			indicatorParams.topMargin = (int) (280 * scale_h);
			indicator = new IndicatorLinearLayout(activity, scale_w);
			// The indicator is registered as the scroller's observer.
			imageScroller.setObserver(indicator);
			banner.addView(imageScroller, new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));
			banner.addView(indicator, indicatorParams);
			gameDetailView.addView(banner, params);
		} else {
			imageScroller.removeAllViews();
		}
		
		if (banners == null || banners.size() == 0) {
			return;
		}

		// Each page holds the banner image, which has loading and failure placeholders, and a
		// 20-unit shadow strip directly below it. At scale 1 the image spans 20 to 360 and the
		// shadow 360 to 380, which fills the 380-unit banner height.
		for (BannerModel bannerModel : banners) {
			RelativeLayout imageFlodContainer = new RelativeLayout(activity);
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			int defaultDrawable = isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_gamelist_banner_default_image_landscape") : KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_gamelist_banner_default_image");
			int faildDrawable = isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_gamelist_banner_failed_image_landscape") : KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_gamelist_banner_failed_image");
			CustomImageListener listener = new CustomImageListener(image, defaultDrawable, faildDrawable, 0);
			loader.get(bannerModel.getThumb(), listener, imgWidth, imgHeight);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imgWidth,
					imgHeight);
			imageParams.leftMargin = (int) (20 * scale_w);
			imageParams.topMargin = (int) (20 * scale_h);
			imageFlodContainer.addView(image, imageParams);
			
			ImageView imageFlod = new ImageView(activity);
			Bitmap flodBitmap = BitmapFactory.decodeResource(activity.getResources(), isLandscape ? KNPlatformResource
					.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow_landscape") : KNPlatformResource
					.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow"));
			flodBitmap = UIUtils.zoomAndRotateImageBySize(flodBitmap, imgWidth, (int)(scale_h*20), 0);
			imageFlod.setImageDrawable(new BitmapDrawable(flodBitmap));
			RelativeLayout.LayoutParams imageFlodParams = new RelativeLayout.LayoutParams(imgWidth,(int)(scale_h*20));
			imageFlodParams.leftMargin = (int) (20 * scale_w);
			imageFlodParams.topMargin = (int)(20*scale_h + imgHeight);
			imageFlodContainer.addView(imageFlod,imageFlodParams);
			
			imageScroller.addView(imageFlodContainer, new LinearLayout.LayoutParams(imgWidth, imgHeight));
		}

		// Passes 0 and the last page index, which is 4 for the five parsed pictures.
		indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
		imageScroller.startScroll();

	}

	/**
	 * This view shows the game name, icon, player count and the run button.
	 * It may reset when entering.
	 */
	private void initOrResetItemView() {
		
		// The name column takes what is left after the icon, its 40-unit gap and 250 units kept
		// for the button. For example, width_ 1280 at scale 1 gives 1240 - 120 - 40 - 250 = 830.
		int widthItemView = (int) (width_ - 40 * scale_w);
		int heightItemView = (int) (160 * scale_h);
		int widthGameIcon = (int) (120 * scale_h);
		int heightGameIcon = (int) (120 * scale_h);
		int reservedWidthOfTextView = (int)(250*scale_w); 
		int widthRunButton = (int) (190 * scale_w);
		int heightRunButton = (int) (59 * scale_w);
		int widthGameAppName = (int) (widthItemView - widthGameIcon - 40 * scale_h - reservedWidthOfTextView);
		int heightGameAppName = (int) (heightItemView);
		int textSizeAppName = (int) (30 * scale_h);
		int textSizePlayer = (int) (24 * scale_h);
		// The holder is stored as itemView's tag, so later calls reuse the same child views
		// instead of adding new ones.
		if (itemView != null) {
			holder = (ItemViewHolder) itemView.getTag();
		} else {
			holder = new ItemViewHolder();
			itemView = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthItemView,
					heightItemView);
			params.topMargin = 0;
			params.leftMargin = 0;
			ImageView gameIcon = new ImageView(activity);
			holder.gameIcon = gameIcon;
			RelativeLayout.LayoutParams gameIconParams = new RelativeLayout.LayoutParams(
					widthGameIcon, heightGameIcon);
			gameIconParams.leftMargin = (int) (20 * scale_h);
			gameIconParams.topMargin = (int) (20 * scale_h);
			itemView.addView(gameIcon, gameIconParams);

			RelativeLayout.LayoutParams gameAppNameParams = new RelativeLayout.LayoutParams(
					widthGameAppName, (int) (heightGameAppName / 2));
			gameAppNameParams.leftMargin = (int) (widthGameIcon + 40 * scale_h);
			gameAppNameParams.topMargin = 0;
			TextView gameAppName = new TextView(activity);
			gameAppName.setLayoutParams(gameAppNameParams);
			gameAppName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			gameAppName.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			gameAppName.setTextSize(0, textSizeAppName);
			gameAppName.setBackgroundColor(Color.TRANSPARENT);
			holder.appName = gameAppName;
			itemView.addView(gameAppName, gameAppNameParams);

			RelativeLayout.LayoutParams gamePlayerParams = new RelativeLayout.LayoutParams(
					widthGameAppName, (int) (heightGameAppName / 2));
			gamePlayerParams.leftMargin = (int) (widthGameIcon + 60 * scale_w);
			gamePlayerParams.topMargin = (int) (heightGameAppName / 2);
			TextView gamePlayer = new TextView(activity);
			gamePlayer.setLayoutParams(gamePlayerParams);
			gamePlayer.setGravity(Gravity.TOP | Gravity.LEFT);
			gamePlayer.setBackgroundColor(Color.TRANSPARENT);
			gamePlayer.setTextColor(UIUtils.TEXT_COLOR);
			gamePlayer.setTextSize(0, textSizePlayer);
			holder.players = gamePlayer;
			itemView.addView(gamePlayer, gamePlayerParams);

			RelativeLayout.LayoutParams runButtonParams = new RelativeLayout.LayoutParams(
					widthRunButton, heightRunButton);

			// Right-aligned with a 20-unit gap and centred vertically. At scale 1 the top is (160
			// - 59) / 2 = 50.
			runButtonParams.leftMargin = (int) (widthItemView - 20 * scale_w - widthRunButton);
			runButtonParams.topMargin = (int) ((heightItemView - heightRunButton) / 2);
			
			DownloadProgressButton downloadProgressButton = new DownloadProgressButton(activity,
					null, android.R.attr.progressBarStyleHorizontal);
			downloadProgressButton.setHorizontalScrollBarEnabled(true);
			downloadProgressButton.width = widthRunButton;
			downloadProgressButton.height = heightRunButton;

			// The label text is half the button height.
			downloadProgressButton.textSize = heightRunButton / 2;
			downloadProgressButton.setIndeterminate(false);
			downloadProgressButton.setProgressDrawable(KNPlatformResource.getInstance()
					.getDrawable(activity, "k9_download_progressbar"));
			downloadProgressButton.setIndeterminateDrawable(activity.getResources().getDrawable(
					android.R.drawable.progress_indeterminate_horizontal));
			downloadProgressButton.setMinimumHeight(20);
			holder.runButton = downloadProgressButton;
			itemView.addView(holder.runButton, runButtonParams);
			gameDetailView.addView(itemView, params);
			itemView.setTag(holder);

		}
		// Each field is applied only when present (non-empty, or nonzero for players), so a sparse
		// refresh keeps values already shown.
		if (!TextUtils.isEmpty(model.getIconUrl())) {
			int defaultDrawableId = KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_game_list_default_icon");
			CustomImageListener listener = new CustomImageListener(holder.gameIcon, defaultDrawableId,
					defaultDrawableId, 2);
			loader.get(model.getIconUrl(), listener, widthGameIcon, heightGameIcon);
		}
		if (!TextUtils.isEmpty(model.getAppName())) {
			holder.appName.setText(model.getAppName());
		}
		if (model.getPlayers() != 0) {
			String playersStr = KNPlatformResource.getInstance().getString(activity,
					"k9_gamelist_app_players");
			// The count is followed by a localized suffix string, e.g. 1200 and the suffix.
			holder.players.setText(String.valueOf(model.getPlayers()) + playersStr);
		}
		if (!TextUtils.isEmpty(model.getAppId())) {
			// An implicit intent with action "com.ixnovio.k" plus the app id and the DEFAULT
			// category. Any matching activity puts the button in launch mode, and the same intent
			// is used for the launch.
			Intent intent = new Intent();
			intent.setAction("com.ixnovio.k" + model.getAppId());
			intent.addCategory("android.intent.category.DEFAULT");
			List<ResolveInfo> result = activity.getPackageManager().queryIntentActivities(intent, 0);
			downloadInfoList = downloadManager.getDownloadInfoList();
			KLog.d(TAG, "size:" + downloadInfoList.size());
			// The last record with a matching URL wins. downLoadInfo is not cleared first, so an
			// earlier match stays when none is found now.
			for (int i = 0; i < downloadInfoList.size(); i++) {
				if (downloadInfoList.get(i).getDownloadUrl().equals(model.getDownloadURL())) {
					downLoadInfo = downloadInfoList.get(i);
				}
			}

			if (downLoadInfo != null) {
				holder.downloadInfo = downLoadInfo;
				// Rebinds the callback of a download already running, so its events refresh this
				// holder's button.
				HttpHandler<File> handler = downLoadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						((DownloadManager.ManagerCallBack) callBack).setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				holder.update(downLoadInfo, holder.runButton);

			}

			// No activity answers the intent, so the button downloads instead.
			if (result.size() == 0) {
				holder.runButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Looks the record up again on each click. Null means no download exists
						// yet for this URL, so a new one is queued.
						downLoadInfo = initDownloadInfo(model);
						if (downLoadInfo == null) {

							String fileName = NetworkHelper.getFileNameFromUrl(model.getDownloadURL(), ".apk");
							String saveFileName = new StringBuilder("/sdcard/" + PATH + "cn/").append(File.separator)
									.append(fileName).toString();
							File path = new File("/sdcard/" + PATH + "cn/");
							// Creates the whole folder chain when it is missing.
							if (!path.exists()) {
								path.mkdirs();
							}

							try {
								downloadManager.addNewDownload(model.getDownloadURL(),
										fileName, "/sdcard/" + PATH + "cn/" + fileName, true, false, new RequestCallBack<File>(path) {

											@Override
											public void onFailure(HttpException error, String message) {
												KLog.e("test", "download fail:" + message + ";error:" + error);
											}

											@Override
											public void onLoading(long total, long current, boolean isUploading) {
												// Whole percent, e.g. 500,000 of 2,000,000 bytes
												// gives 25. An unknown or zero total gives 0, which
												// avoids dividing by zero.
												int progress = total > 0 ? (int) (current * 100 / total) : 0;
												holder.runButton.setProgress(progress);
												super.onLoading(total, current, isUploading);
											}

											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												KLog.v("test", "download success");

											}

										});

							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							HttpHandler.State state = downLoadInfo.getState();
							KLog.e("test", "clickState:" + state);
							// Active downloads are stopped, failed or cancelled ones resume with a
							// callback that refreshes the holder, and finished ones open the
							// package installer on the saved file. Other states do nothing.
							switch (state) {
							case WAITING:
							case STARTED:
							case LOADING:
								try {
									downloadManager.stopDownload(downLoadInfo);
								} catch (DbException e) {
									LogUtils.e(e.getMessage(), e);
								}
								break;
							case FAILURE:
							case CANCELLED:
								try {
									downloadManager.resumeDownload(downLoadInfo, new DownloadRequestCallBack());
								} catch (DbException e) {
									LogUtils.e(e.getMessage(), e);
								}
								break;
							case SUCCESS:
								holder.runButton.setProgress(100);
								File file = new File(downLoadInfo.getFileSavePath());
								Intent intentSucces = new Intent("android.intent.action.VIEW");
								intentSucces.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
								activity.startActivity(intentSucces);
								break;
							default:
								break;
							}

						}

					}
				});
			} else {
				// The game is installed, so the button launches it. If the launch fails, a
				// localized toast is shown instead of crashing.
				holder.runButton.isInstallFinish = true;
				holder.runButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {

							Toast.makeText(
									activity,
									KNPlatformResource.getInstance().getString(activity,
											"k9_gamelist_failed_to_start_activity"),
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

					}
				});
			}

		}
	}
	
	/**
	 * The same URL search as in initOrResetItemView: the last match wins and null means no record.
	 * It also refreshes the downloadInfoList field.
	 */
	private DownloadInfo initDownloadInfo(GameDetailModel detailModel) {
		DownloadInfo downLoadInfo = null;
		downloadInfoList = downloadManager.getDownloadInfoList();
		for (int i = 0; i < downloadInfoList.size(); i++) {
			if (detailModel.getDownloadURL().equals(downloadInfoList.get(i).getDownloadUrl())) {
				downLoadInfo = downloadInfoList.get(i);
			}
		}
		return downLoadInfo;
	}
	
	/**
	 * Each progress event redraws the holder from its own stored record. On success, the installer
	 * is opened for the file named from the model's download URL.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@Override
		public void onCancelled() {
			KLog.e("test", "onCancel()...");
			refreshListItem();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			KLog.e("test", "onLoading()...");
			refreshListItem();

		}

		@Override
		public void onFailure(HttpException error, String message) {
			KLog.e("test", "onFailure()...");
			refreshListItem();

		}

		@Override
		public void onStart() {
			KLog.e("test", "onStart()...");
			refreshListItem();

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			KLog.e("test", "onSuccess()...");
			String fileName = NetworkHelper.getFileNameFromUrl(model.getDownloadURL(), ".apk");
			// Appending a separator after "cn/" gives a doubled slash, which resolves to the same
			// file that addNewDownload wrote.
			File file = new File(new StringBuilder("/sdcard/" + PATH + "cn/").append(File.separator).append(fileName)
					.toString());
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

			activity.startActivity(intent);

		}

		private void refreshListItem() {
			KLog.e("test", "ready to update...");
			holder.update(holder.downloadInfo, holder.runButton);

		}

	}
	
	/**
	 * Holds the views of the game item row:</br>
	 * The icon of this game.</br>
	 * The name of this game.</br>
	 * The digit for players.</br>
	 * A button to download or start this game.</br>
	 */
	class ItemViewHolder {
		/**
		 * Holder for the item row's views and for the download record that drives the button.
		 */
		TextView appName, players;
		ImageView gameIcon;

		DownloadProgressButton runButton;
		private DownloadInfo downloadInfo;

		/**
		 * Maps the download state to the button's stop flag and percent; 300 of 1200 bytes gives
		 * 25, and a zero length gives 0. WAITING and CANCELLED set isStop; STARTED, LOADING and
		 * SUCCESS clear it; FAILURE leaves the button as it was. downloadInfo must be non-null
		 * here.
		 */
		private void refresh() {
			long fileLength = downloadInfo.getFileLength();
			long progress = downloadInfo.getProgress();
			HttpHandler.State state = downloadInfo.getState();
			KLog.e("test", "refreshState:" + state);
			switch (state) {
			case WAITING:
				runButton.isStop = true;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength) : 0);
				break;
			case STARTED:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength) : 0);
				break;
			case LOADING:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength) : 0);
				break;
			case CANCELLED:
				runButton.isStop = true;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength) : 0);
				break;
			case SUCCESS:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength) : 0);
				break;
			default:
				break;
			}

		}

		/**
		 * Stores the record and button first, because refresh reads both fields.
		 */
		private void update(DownloadInfo info, DownloadProgressButton progressButton) {
			this.downloadInfo = info;
			this.runButton = progressButton;
			refresh();
		}

	}
	
	/**
	 * With a model present, a dialog is shown whose second action sends the request again.
	 * Otherwise a full-size retry view is built once and reused after that.
	 */
	private void showRetryView() {
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		if(model!=null){
			//Show a common network error dialog.
			String cancel = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String confirm = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String tipString = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			// Any exception from building or showing the dialog is only printed.
			try{
				CommonDialog cd = new CommonDialog(activity, cancel, confirm, retry,true){
					@Override
					public void onSecond() {
						getGameDetail();
					}
				};
				cd.show();
			}catch(Exception e){
				e.printStackTrace();
			}
			return;
		}else if (retryView != null) {
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
		} else {
			int widthRetryView = width_;
			// At landscape scale 1, the button is 100 square with its top at 270 - 50 = 220. The
			// 220-high text box above it ends where the button begins, with the text
			// bottom-aligned.
			int heightRetryView = isLandscape ? (int) (540 * scale_h) : (int) (936 * scale_h);
			int widthRetryButton = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
			int heightRetryButton = widthRetryButton;
			int widthText = width_;
			int heightText = isLandscape ? (int) (270 * scale_h - widthRetryButton / 2)
					: (int) (468 * scale_h - widthRetryButton / 2);
			int textSize = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			int textPadding = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(widthRetryView, heightRetryView);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;
			ImageView retryButton = new ImageView(activity);

			Integer[] drawables = new Integer[]{
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed")
			};
			
			// Given the normal image followed by the pressed image twice.
			retryButton.setBackgroundDrawable(new StatefulView(activity).setbg(drawables, widthRetryButton, heightRetryButton));

			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
					widthRetryButton, heightRetryButton);
			// Centred horizontally, e.g. (1280 - 100) / 2 = 590.
			retryButtonParams.leftMargin = (int) ((width_ - widthRetryButton) / (float) (2));
			retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - widthRetryButton / 2)
					: (int) (468 * scale_h - widthRetryButton / 2);
			retryView.addView(retryButton, retryButtonParams);
			retryText = new TextView(activity);
			KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			retryText.setTextSize(0, textSize);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			retryText.setPadding(0, 0, 0, textPadding);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(widthText,
					heightText);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
			// Sends the request again; a successful response calls showGameDetailView, which swaps
			// the detail layout back in.
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGameDetail();
				}
			});
		}
	}
}
