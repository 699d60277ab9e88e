/*
 * Builds the dashboard's game list screen: a ListView whose header is an auto-scrolling banner
 * carousel and whose rows are games, both loaded with Volley from two endpoints. In production
 * mode the constructor fills the models from JSON cached in preferences and starts both requests,
 * and createView builds the frame and attaches the list at once. Each network callback sets that
 * request's STATUS and calls initView, which re-renders only when both requests are COMPLETE and
 * falls back to a retry dialog or retry view when either fails. Fresh responses are parsed, saved
 * to preferences and copied into the existing model lists, so the adapter keeps the same list
 * objects. Outside production no request is made and only an unavailable message is shown.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListView {

    /**
     * Log tag for every KLog call in this class.
     */
    private final static String TAG = "GameListView";

    /**
     * List header holding the carousel and its page indicator; built on the first
     * addAutoScrollImageView call and reused after that.
     */
    private RelativeLayout banner;
    /**
     * Full-area view shown in place of the list; built once by showInavailableView or
     * showRetryView and re-added on later failures.
     */
    private RelativeLayout retryView;
    private RelativeLayout.LayoutParams retryViewParams;
    /**
     * Kept so showGameList can re-add the existing list after frameBound_ has been cleared.
     */
    private RelativeLayout.LayoutParams gameListParams;

    private KNPlatformDashboardActivity activity;
    /**
     * Outer vertical container handed out by getFrameBound; it holds the optional tips bar and
     * frameBound_.
     */
    private LinearLayout frameBound;
    /**
     * Inner container whose single child is swapped between the game list, the retry view and the
     * unavailable view.
     */
    private RelativeLayout frameBound_;
    private ListView gameList;
    private ImageLoader loader;
    private AutoScrollImageView imageScroller;
    private IndicatorLinearLayout indicator;
    /**
     * The same list object is passed to GameListAdapter, which is why responses clear and refill
     * it rather than assigning a new list.
     */
    private List<GameListModel> gameListModels;
    private List<BannerModel> bannerListModels;
    private GameListAdapter gameListAdapter;
    private TextView retryText;
    /**
     * Raw JSON last read from or written to preferences; an incoming response equal to it is
     * skipped as unchanged.
     */
    private String localGameListResponse;
    /**
     * Raw banner JSON read from preferences by loadCache and compared with each banner response.
     */
    private String localBannerListResponse;

    /**
     * Content size and scale factors taken from the activity; layout sizes are written as design
     * pixels multiplied by scale_w or scale_h.
     */
    private int width_;
    private int height_;
    private float scale_w;
    private float scale_h;
    /**
     * Receives SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG messages and is handed on to the
     * adapter, detail views and logout.
     */
    private Handler handler;

    /**
     * ON_THE_FLY is set by initModels, REQUESTING right after a request is queued, and COMPLETE or
     * ERROR by the response callbacks.
     */
    private enum STATUS {
        ON_THE_FLY, REQUESTING, COMPLETE, ERROR
    }

    private STATUS gameRequestStatus;
    private STATUS bannerRequestStatus;
    private boolean isLandscape;
    private boolean isWeakAccount;

    /**
     * Orientation, sizes, scales and the weak-account flag are read once here, so later layout
     * code uses these snapshots. Models are only set up and requests only started in production
     * mode; the analytics event is sent in every mode.
     */
    public GameListView(KNPlatformDashboardActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        isLandscape = activity.isLandscape();
        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();
        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();
        isWeakAccount = VariableManager.getInstance().isWeakAccount();

        if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
            initModels();
        }
        LYPlatformAnalytics.onEvent(activity, "enter_gamelist", null);
    }

    /**
     * Requires loader to be set, which showGameList does before its first call. Worked sizes in
     * landscape with scale_h 1.0: bannerHeight 360, imageHeight 340, indicatorHeight 80. The
     * indicator's topMargin of 280 places it over the bottom 80 pixels of the banner. Each image
     * is inset 20 scaled pixels on the left and top, and banner_width removes 20 from each side.
     */
    private void addAutoScrollImageView(final List<BannerModel> models) {
        final int bannerHeight = (isLandscape) ? ((int) (360 * scale_h))
                : ((int) (620 * scale_h));

        final int banner_width = (int) (width_ - 40 * scale_w);
        final int imageHeight = (int) (bannerHeight - 20 * scale_h);
        final int indicatorHeight = (int) (80 * scale_h);

        // The first call creates the header views. Later calls keep them and only remove the old
        // pages, so the list header stays attached.
        if (banner == null) {
            banner = new RelativeLayout(activity) {
                // Touches inside the scroller's bounds go straight to the scroller and count as
                // handled. The bounds come from getLeft/getTop, which are relative to this banner,
                // the same frame as the event coordinates.
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (imageScroller != null) {
                        Rect rect = new Rect(imageScroller.getLeft(), imageScroller.getTop(), imageScroller.getRight(), imageScroller.getBottom());
                        if (rect.contains((int) event.getX(), (int) event.getY())) {
                            imageScroller.dispatchTouchEvent(event);
                            return true;
                        } else {
                            return super.onTouchEvent(event);
                        }
                    } else {
                        return super.onTouchEvent(event);
                    }
                }
            };

            banner.setLayoutParams(new AbsListView.LayoutParams(width_,
                    bannerHeight));
            banner.setId(2222);

            imageScroller = new AutoScrollImageView(activity, "gamelist");
            imageScroller.setId(1111);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    banner_width, indicatorHeight);
            params.leftMargin = (int) (20 * scale_w);
            params.topMargin = bannerHeight - indicatorHeight;

            indicator = new IndicatorLinearLayout(activity, scale_w);
            // The indicator is registered as the scroller's observer so it can follow the
            // carousel's pages.
            imageScroller.setObserver(indicator);

            banner.addView(imageScroller, new RelativeLayout.LayoutParams(
                    width_, bannerHeight));

            banner.addView(indicator, params);
        } else {
            imageScroller.removeAllViews();
        }

        // Adds one page per banner model. Each image is requested at banner_width by imageHeight,
        // and the listener shows the orientation-specific default image first and the failed image
        // if loading fails.
        for (int index = 0; index < models.size(); index++) {
            RelativeLayout layout = new RelativeLayout(activity);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int defaultImageId = (isLandscape) ? KNPlatformResource
                    .getInstance()
                    .getDrawableResourceId(activity,
                            "k9_gamelist_banner_default_image_landscape")
                    : KNPlatformResource.getInstance()
                    .getDrawableResourceId(activity,
                            "k9_gamelist_banner_default_image");

            int failedImageId = (isLandscape) ? KNPlatformResource
                    .getInstance()
                    .getDrawableResourceId(activity,
                            "k9_gamelist_banner_failed_image_landscape")
                    : KNPlatformResource.getInstance()
                    .getDrawableResourceId(activity,
                            "k9_gamelist_banner_failed_image");

            CustomImageListener listener = new CustomImageListener(image,
                    defaultImageId, failedImageId, 0);

            loader.get(models.get(index).getThumb(), listener, banner_width,
                    imageHeight);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    banner_width, imageHeight);

            params.leftMargin = (int) (20 * scale_w);
            params.topMargin = (int) (20 * scale_h);

            layout.addView(image, params);

            imageScroller.addView(layout, new LinearLayout.LayoutParams(
                    width_, bannerHeight));

            // The listener is set again on every pass, and the last one stays. Each one looks up
            // the clicked model by position in the same list, so they all behave the same way.
            imageScroller.setOnItemClickListener(new AutoScrollImageView.OnItemClickListener() {

                @Override
                public void onClick(int position, View v) {
                    String type = models.get(position).getType();

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", position);
                    LYPlatformAnalytics.onEvent(activity,
                            "gamelist_banner_click", params);

                    // Type "1" opens the game detail view for the banner's app id, and type "2"
                    // opens its URL with ACTION_VIEW. Any other type, or an empty id or URL, does
                    // nothing beyond the analytics event. The parser stores the type after an int
                    // round trip, so a value such as "01" arrives here as "1".
                    if (type.equals("1")) {
                        if (!TextUtils.isEmpty(models.get(position).getAppId())) {
                            String appid = models.get(position).getAppId();

                            GameDetailView detail = new GameDetailView(
                                    activity, handler, appid);
                            detail.createView();

                            activity.forward(detail.getFrameBound());

                        }
                    } else if (type.equals("2")) {
                        if (!TextUtils.isEmpty(models.get(position).getUrl())) {

                            // The single-argument URLDecoder.decode uses the platform's default
                            // charset.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(URLDecoder.decode(models
                                            .get(position).getUrl())));

                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
        // Draws the indicator with page 0 selected and the last page index, for example
        // notifyDraw(0, 2) for three banners, then starts the automatic scrolling.
        indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
        imageScroller.startScroll();
    }

    /**
     * Builds the yellow warning bar shown above the list for weak accounts. The 29-pixel icon is
     * scaled by height in landscape and by width in portrait, and its bounds must be set because
     * setCompoundDrawables does not size the drawable itself.
     */
    private RelativeLayout createTipsView() {

        int width = width_;

        int padding = (int) (20 * scale_w);
        int icon_size = (isLandscape) ? (int) (29 * scale_h)
                : (int) (29 * scale_w);
        int wholesize = (int) (UIUtils.SMALL_TEXT_SIZE * scale_w);

        int padding_text = (int) (20 * scale_w);

        final RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new AbsListView.LayoutParams(width_,
                LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = 0;

        TextView tips = new TextView(activity);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, wholesize);

        Drawable drawable = KNPlatformResource.getInstance().getDrawable(
                activity, "k9_login_warn_icon");
        drawable.setBounds(0, 0, icon_size, icon_size);

        tips.setCompoundDrawables(drawable, null, null, null);
        tips.setCompoundDrawablePadding(padding_text);

        tips.setBackgroundColor(UIUtils.BG_YELLOW);
        tips.setTextColor(UIUtils.TEXT_SOLID_COLOR);

        tips.setText(KNPlatformResource.getInstance().getString(activity,
                "k9_dashboard_profile_tips"));

        tips.setPadding(padding, padding, padding, padding);
        layout.addView(tips, params);

        return layout;

    }

    /**
     * The order matters. The lists must exist before loadCache can replace them, and loadCache
     * must set the cached strings before any response is compared with them.
     */
    private void initModels() {
        gameListModels = new ArrayList<GameListModel>();
        bannerListModels = new ArrayList<BannerModel>();

        bannerRequestStatus = STATUS.ON_THE_FLY;
        gameRequestStatus = STATUS.ON_THE_FLY;

        loadCache();
        getGameList(0, 10, false);
        getBanner();
    }

    /**
     * Synchronized so that two callbacks cannot evaluate the statuses at the same time. If either
     * request is ERROR, the retry path runs. Rendering happens only when both are COMPLETE. While
     * one request is still pending, nothing changes.
     */
    private void initView() {
        synchronized (this) {
            if (gameRequestStatus == STATUS.ERROR
                    || bannerRequestStatus == STATUS.ERROR) {

                showRetryView();

            } else if (gameRequestStatus == STATUS.COMPLETE) {
                if (bannerRequestStatus == STATUS.COMPLETE) {
                    // Rebuilds the carousel pages from the fresh banners before re-attaching the
                    // list.
                    addAutoScrollImageView(bannerListModels);
                    showGameList();

                    handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    // Refreshes the rows after the list is attached, since the models were
                    // refilled in place by the response callback.
                    gameListAdapter.notifyDataSetChanged();
                } else if (bannerRequestStatus == STATUS.ERROR) {
                    showRetryView();

                }
            } else if (gameRequestStatus == STATUS.ERROR) {
                if (bannerRequestStatus == STATUS.COMPLETE) {
                    showRetryView();
                }
            }

        }
    }

    /**
     * The preference keys are the request paths, the same keys the response handlers save under.
     * An empty entry, malformed JSON or a null parse result leaves the empty lists created by
     * initModels.
     */
    private void loadCache() {
        GameListRequestModel gameListRequestModel = new GameListRequestModel();

        BannerRequestModel bannerListRequestModel = new BannerRequestModel();

        localGameListResponse = PreferenceUtils.loadString(activity,
                gameListRequestModel.getPath(), "");
        localBannerListResponse = PreferenceUtils.loadString(activity,
                bannerListRequestModel.getPath(), "");

        if (!TextUtils.isEmpty(localGameListResponse)) {
            try {
                List<GameListModel> listModels = parseGameListResponse(new JSONObject(
                        localGameListResponse));
                if (listModels != null) {
                    gameListModels = listModels;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(localBannerListResponse)) {

            try {
                List<BannerModel> listModels = parseBannerListResponse(new JSONObject(
                        localBannerListResponse));
                if (listModels != null) {
                    bannerListModels = listModels;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Re-sends only the requests that failed. A request that already completed keeps its status,
     * so initView can render as soon as the retried one succeeds.
     */
    private void retry() {
        if (gameRequestStatus == STATUS.ERROR) {
            getGameList(0, 10, false);
        }
        if (bannerRequestStatus == STATUS.ERROR) {
            getBanner();
        }
    }

    /**
     * Later calls re-attach the list built on the first call after clearing the container, for
     * example when it replaces the retry view. The first call creates the image loader before
     * building the banner, because addAutoScrollImageView loads through it.
     */
    private void showGameList() {
        if (gameList != null) {
            frameBound_.removeAllViews();
            frameBound_.addView(gameList, gameListParams);

        } else {
            loader = new ImageLoader(SharedRequestQueue.get(activity),
                    LruImageCache.getInstance());

            addAutoScrollImageView(bannerListModels);

            gameListParams = new RelativeLayout.LayoutParams(width_, height_);
            gameListParams.topMargin = 0;
            gameListParams.leftMargin = 0;

            // While the first row (the banner header) is visible, touches inside the banner are
            // not intercepted, so horizontal swipes reach the carousel. In every other case the
            // list's normal vertical scrolling applies.
            gameList = new ListView(activity) {

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    if (getFirstVisiblePosition() == 0) {
                        if (banner != null) {
                            Rect rect = new Rect(banner.getLeft(), banner
                                    .getTop(), banner.getRight(), banner
                                    .getBottom());
                            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                                return false;
                            } else {
                                return super.onInterceptTouchEvent(ev);
                            }
                        } else {
                            return super.onInterceptTouchEvent(ev);
                        }
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }

                }
            };

            // The header and footer are added before setAdapter, which older Android versions
            // require for header and footer views.
            gameList.addHeaderView(banner);

            // Blank footer, 20 scaled pixels tall, that leaves space under the last row.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    width_, (int) (20 * scale_h));
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setLayoutParams(params);

            gameList.addFooterView(layout);

            gameListAdapter = new GameListAdapter(activity, handler,
                    gameListModels, isLandscape, scale_w, scale_h);

            gameList.setAdapter(gameListAdapter);

            // A zero cache colour hint keeps the list background transparent while scrolling.
            gameList.setCacheColorHint(0);

            gameList.setVerticalScrollBarEnabled(false);
            gameList.setHorizontalScrollBarEnabled(false);

            gameList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));

            // Dividers are 5 design pixels, scaled by height in landscape and by width in
            // portrait.
            gameList.setDividerHeight((int) ((isLandscape) ? activity
                    .getHeightScale() * 5 : activity.getWidthScale() * 5));

            frameBound_.addView(gameList, gameListParams);
        }

    }

    /**
     * Builds the message shown outside production mode. The text box fills the top part of the
     * area (220 of 540 scaled pixels in landscape, 418 of 936 in portrait), and its text sits at
     * the bottom of that box. The container's current content is replaced.
     */
    private void showInavailableView() {

        int width = width_;
        int height = (isLandscape) ? (int) (540 * scale_h)
                : (int) (936 * scale_h);

        int text_width = width_;
        int text_height = (isLandscape) ? (int) (220 * scale_h)
                : (int) (418 * scale_h);

        int text_size = (isLandscape) ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h)
                : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
        int hint_text_padding = (isLandscape) ? (int) (40 * scale_h)
                : (int) (40 * scale_w);

        retryView = new RelativeLayout(activity);
        retryViewParams = new RelativeLayout.LayoutParams(width, height);
        retryViewParams.leftMargin = 0;
        retryViewParams.topMargin = 0;

        retryText = new TextView(activity);
        retryText.setText(KNPlatformResource.getInstance().getString(activity,
                "k9_service_not_available_mode"));
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        retryText.setTextColor(UIUtils.TEXT_COLOR);
        retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        retryText.setPadding(hint_text_padding, 0, hint_text_padding,
                hint_text_padding);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                text_width, text_height);
        params.leftMargin = 0;
        params.topMargin = 0;
        retryView.addView(retryText, params);

        frameBound_.removeAllViews();
        frameBound_.addView(retryView, retryViewParams);
    }

    /**
     * If either model list has entries (from the cache or an earlier load), content is already on
     * screen, so a dialog offers a retry. Otherwise a full-area retry view replaces the
     * container's content.
     */
    private void showRetryView() {
        if ((gameListModels != null && gameListModels.size() != 0)
                || (bannerListModels != null && bannerListModels.size() != 0)) {

            String cancel = KNPlatformResource.getInstance().getString(
                    activity, "k9_common_dialog_cancel_text");

            String retry = KNPlatformResource.getInstance().getString(activity,
                    "k9_common_dialog_retry_text");

            String message = KNPlatformResource.getInstance().getString(
                    activity, "k9_retry_by_network_error");
            // Any exception thrown while building or showing the dialog is printed and ignored,
            // which leaves the current screen in place.
            try {
                CommonDialog dialog = new CommonDialog(activity, cancel,
                        retry, message, true) {

                    @Override
                    public void onSecond() {
                        GameListView.this.retry();
                    }
                };
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Re-adds whatever retryView was built earlier instead of building a new one.
            if (retryView != null) {
                frameBound_.removeAllViews();

                frameBound_.addView(retryView, retryViewParams);

            } else {
                int width = width_;
                int height = (isLandscape) ? (int) (540 * scale_h)
                        : (int) (936 * scale_h);
                int button_size = (isLandscape) ? (int) (100 * scale_h)
                        : (int) (100 * scale_w);
                int text_width = width_;
                // Worked in portrait with scale 1.0: button_size 100, so the text box is 468 - 50
                // = 418 tall and the button's top is at 418. The button is centred at 468, half of
                // the 936-pixel area, and the text ends just above it. In landscape the same holds
                // with 270 and 540.
                int text_height = (isLandscape) ? (int) ((270 * scale_h) - (button_size / 2))
                        : (int) ((468 * scale_h) - (button_size / 2));

                int text_size = (isLandscape) ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h)
                        : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
                int hint_text_padding = (isLandscape) ? (int) (40 * scale_h)
                        : (int) (40 * scale_w);

                retryView = new RelativeLayout(activity);
                retryViewParams = new RelativeLayout.LayoutParams(width, height);
                retryViewParams.leftMargin = 0;
                retryViewParams.topMargin = 0;

                ImageView image = new ImageView(activity);

                // Passes the normal image followed by the pressed image twice to StatefulView,
                // which builds the square button background at button_size.
                Integer[] resourceId = {
                        KNPlatformResource
                                .getInstance()
                                .getDrawableResourceId(activity,
                                        "k9_dashboard_retry_button"),
                        KNPlatformResource
                                .getInstance()
                                .getDrawableResourceId(activity,
                                        "k9_dashboard_retry_button_pressed"),
                        KNPlatformResource
                                .getInstance()
                                .getDrawableResourceId(activity,
                                        "k9_dashboard_retry_button_pressed") };

                StatefulView statebg = new StatefulView(activity);
                image.setBackgroundDrawable(statebg.setbg(resourceId,
                        button_size, button_size));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        button_size, button_size);

                // Centres the button horizontally; for example, width 720 and button 100 give a
                // left margin of 310.
                params.leftMargin = (int) ((width - button_size) / 2.0);

                params.topMargin = (isLandscape) ? (int) ((270 * scale_h) - (button_size / 2))
                        : (int) ((468 * scale_h) - (button_size / 2));
                retryView.addView(image, params);

                retryText = new TextView(activity);
                retryText.setText(KNPlatformResource.getInstance().getString(
                        activity, "k9_retry_by_network_error"));
                retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                retryText.setTextColor(UIUtils.TEXT_COLOR);
                retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                retryText.setPadding(hint_text_padding, 0, hint_text_padding,
                        hint_text_padding);

                RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams(
                        text_width, text_height);
                params_text.leftMargin = 0;
                params_text.topMargin = 0;
                retryView.addView(retryText, params_text);

                frameBound_.removeAllViews();
                frameBound_.addView(retryView, retryViewParams);

                // Tapping the button re-sends only the failed requests, through retry.
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        retry();

                    }
                });
            }

        }

    }

    /**
     * Must run before any response is rendered, because initView and the retry views write into
     * the frameBound_ it creates. For weak accounts the tips bar sits on top and the inner
     * container fills the remaining height; otherwise the inner container takes the full content
     * size.
     */
    public void createView() {
        frameBound = new LinearLayout(activity);
        frameBound.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frame_params = new RelativeLayout.LayoutParams(
                width_, height_);
        frameBound.setLayoutParams(frame_params);

        if (isWeakAccount) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    width_, LayoutParams.WRAP_CONTENT);
            RelativeLayout tipsLayout = createTipsView();
            frameBound.addView(tipsLayout, params1);

            frameBound_ = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    width_, LayoutParams.MATCH_PARENT);
            frameBound.addView(frameBound_, params2);
        } else {
            frameBound_ = new RelativeLayout(activity);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    width_, height_);
            frameBound.addView(frameBound_, params3);
        }

        if (KNPlatform.getInstance().getConfiguration().getServerMode() != KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
            showInavailableView();
        } else {
            showGameList();
        }

    }

    /**
     * Marks the banner request as failed and re-evaluates the screen. It is used both for network
     * errors and for responses that fail to parse.
     */
    public void dispatchBannerListError() {
        bannerRequestStatus = STATUS.ERROR;
        initView();
    }

    /**
     * Marks the game list request as failed and re-evaluates the screen.
     */
    public void dispatchGameListError() {
        gameRequestStatus = STATUS.ERROR;
        initView();
    }

    /**
     * Sends the saved user id and login token, and the orientation (1 for landscape, 0 for
     * portrait), so the server can return banners for this layout. A progress dialog is shown, and
     * each outcome path hides it except the session-error path.
     */
    public void getBanner() {
        BannerRequestModel requestModel = new BannerRequestModel();
        requestModel.setBasicParams();

        String userId = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        requestModel.setUid(userId);
        requestModel.setToken(token);

        if (isLandscape) {
            requestModel.setOrientation(1);
        } else {
            requestModel.setOrientation(0);

        }

        handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);

        // the request url carries the login token, so only the path is logged
        KLog.d(TAG, requestModel.getPath());

        RequestQueue requestQueue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity()
                        .getApplicationContext());

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                dispatchBannerListError();
                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);

                KLog.w(TAG, error.toString());

            }
        };

        Map<String, String> params = new HashMap<String, String>();

        CustomVolleyRequest request = new CustomVolleyRequest(
                requestModel.toUrl(),
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());

                // An unchanged response only hides the progress dialog. The status and the models
                // loaded from the cache stay as they were.
                if (localBannerListResponse.equals(response.toString())) {
                    handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    return;
                }

                // Error codes 1 to 19 show the server message in a dialog whose callback logs the
                // user out. Other codes go to the parser: 0 parses normally, while a code such as
                // 20 makes the parser return null and the request is marked as failed.
                int errorCode = response.optInt("error");
                if (errorCode > 0 && errorCode < 20) {
                    String msg = response.optString("msg");
                    CommonDialog.onErrorCodeWithCallback(activity, msg,
                            new CommonDialog.CommonDialogCallback() {

                                @Override
                                public void callback() {
                                    LoginController.getInstance().logout(
                                            activity, handler);
                                }
                            }, false);
                    return;
                }

                List<BannerModel> bannerModels = parseBannerListResponse(response);

                if (bannerModels == null) {
                    dispatchBannerListError();
                    return;
                }

                // Saves the raw response under the request path so that loadCache finds it the
                // next time the screen opens.
                BannerRequestModel requestModel = new BannerRequestModel();
                PreferenceUtils.saveString(activity,
                        requestModel.getPath(), response.toString());

                // The existing list is refilled rather than replaced, so the banner models keep
                // the same list object.
                bannerListModels.clear();
                bannerListModels.addAll(bannerModels);

                bannerRequestStatus = STATUS.COMPLETE;
                initView();
                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
            }

        }, errorListener);

        requestQueue.add(request);
        // The status becomes REQUESTING only after the request is queued.
        bannerRequestStatus = STATUS.REQUESTING;
    }

    public LinearLayout getFrameBound() {
        return frameBound;
    }

    /**
     * When isLoading is true, the models are refilled and the adapter is notified, but the
     * response is not cached and neither the status nor initView is touched. Unlike the banner
     * request, this one shows no progress dialog of its own.
     */
    public void getGameList(final int start, int take, boolean isLoading) {

        final GameListRequestModel requestModel = new GameListRequestModel();
        requestModel.setBasicParams();

        String userId = PreferenceUtils.loadString(activity, "user_id",
                "");
        String token = PreferenceUtils.loadString(activity,
                "login_token", "");
        requestModel.setUid(userId);
        requestModel.setToken(token);

        // the request url carries the login token, so only the path is logged
        KLog.d(TAG, requestModel.getPath());

        RequestQueue requestQueue = SharedRequestQueue.get(activity);

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchGameListError();
                KLog.d(TAG, error.toString());
            }
        };

        CustomVolleyRequest request = new CustomVolleyRequest(requestModel
                .toUrl(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());

                // An unchanged response leaves the status as it is, so initView is not called from
                // this path.
                if (localGameListResponse.equals(response.toString())) {
                    handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    return;
                }

                // Error codes 1 to 19 log the user out directly, without the dialog used for
                // banners.
                int errorCode = response.optInt("error");
                if (errorCode > 0 && errorCode < 20) {
                    LoginController.getInstance().logout(activity, handler);
                    return;
                }

                List<GameListModel> list = parseGameListResponse(response);

                if (list == null) {
                    dispatchGameListError();
                    return;
                }

                gameListModels.clear();

                gameListModels.addAll(list);
                // The adapter exists only after showGameList has run, so an earlier response just
                // fills the list that the adapter will be given.
                if (gameListAdapter != null) {
                    gameListAdapter.notifyDataSetChanged();
                }

                if (!isLoading) {
                    GameListRequestModel requestModel = new GameListRequestModel();
                    PreferenceUtils.saveString(activity,
                            requestModel.getPath(), response.toString());

                    // Updating the cached string here makes an identical later response hit the
                    // early return above.
                    localGameListResponse = response.toString();

                    gameRequestStatus = STATUS.COMPLETE;
                    initView();
                }
            }
        }, errorListener);
        requestQueue.add(request);


        gameRequestStatus = STATUS.REQUESTING;
    }

    public GameListAdapter getGameListAdapter() {
        return gameListAdapter;
    }

    /**
     * Returns null when "error" is missing or non-zero, when "banners" or its "banner" array is
     * missing, when any entry lacks thumb, type or val, or on a JSONException. Otherwise it
     * returns a list, which may be empty. Example:
     * {"error":0,"banners":{"banner":[{"thumb":"a.png","type":"2","val":"u"}]}} gives one model
     * with type "2" and URL "u".
     */
    public List<BannerModel> parseBannerListResponse(JSONObject response) {
        List<BannerModel> bannerModels = null;

        try {
            if (response.has("error")
                    && response.optInt("error") == 0) {
                if (!response.has("banners")) {
                    return bannerModels;
                }

                JSONObject bannerData = response.getJSONObject("banners");

                if (!bannerData.has("banner")) {
                    return bannerModels;
                }

                JSONArray banners = bannerData.getJSONArray("banner");
                List<BannerModel> parsedModels = new ArrayList<BannerModel>();

                for (int index = 0; index < banners.length(); index++) {
                    JSONObject banner = banners.getJSONObject(index);
                    BannerModel bannerModel = new BannerModel();
                    if (!banner.has("thumb") || !banner.has("type")
                            || !banner.has("val")) {
                        return null;
                    }

                    bannerModel.setThumb(banner.getString("thumb"));

                    int type = Integer.valueOf(banner.getString("type"));
                    bannerModel.setType(String.valueOf(type));
                    // Types other than 1 and 2 are still added, with neither an app id nor a URL
                    // set.
                    switch (type) {
                        case 1:
                            bannerModel.setAppId(banner.getString("val"));

                            break;

                        case 2:
                            bannerModel.setUrl(banner.getString("val"));
                            break;
                    }

                    parsedModels.add(bannerModel);
                }

                bannerModels = parsedModels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerModels;
    }

    /**
     * Returns null when "error" is missing or non-zero, when "game" or its nested "game" array is
     * missing, or when any entry lacks icon, app_id, name or download_url. Entries with an empty
     * download_url are skipped. Because getLong throws when user_num is missing, such an entry
     * also ends the parse with null through the catch.
     */
    public List<GameListModel> parseGameListResponse(JSONObject response) {
        List<GameListModel> listModels = null;

        try {
            if (!response.has("error")) {
                return listModels;

            }

            if (response.optInt("error") == 0) {

                if (!response.has("game")) {

                    return listModels;
                }

                JSONObject game_data = response.getJSONObject("game");

                if (!game_data.has("game")) {

                    return listModels;
                }

                JSONArray listContent = game_data.getJSONArray("game");

                List<GameListModel> parsedModels = new ArrayList<GameListModel>();

                for (int index = 0; index < listContent.length(); index++) {
                    JSONObject data = listContent.getJSONObject(index);

                    GameListModel model = new GameListModel();

                    if (!data.has("icon") || !data.has("app_id")
                            || !data.has("name") || !data.has("download_url")) {
                        return null;
                    }

                    if (data.getString("download_url") == null
                            || TextUtils.isEmpty(data.getString("download_url"))) {
                        continue;
                    }

                    model.setUrl(data.getString("icon"));
                    model.setAppId(data.getString("app_id"));
                    model.setAppName(data.getString("name"));
                    model.setUser_num((data.getLong("user_num")));
                    model.setDownloadUrl(data.getString("download_url"));

                    parsedModels.add(model);
                }

                listModels = parsedModels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listModels;
    }

}
