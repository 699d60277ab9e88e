/*
 * Shows the user's recharge order history as a paged list inside the frameBound container,
 * fetching ten orders at a time over HTTP through Volley. The constructor sends the first request
 * at once, and the response handlers swap content into frameBound, so createView must build
 * frameBound before that first response is handled. Orders collect in one TreeMap, keyed by order
 * id and sorted largest first, which is also handed to the list adapter. Scrolling to the list end
 * asks for the next page, using the current map size as the offset, while isLoadingMore and
 * hasMoreHistory keep pages from overlapping or continuing past the end. Failures show either a
 * retry dialog or a full retry view, and the progress dialog is driven by messages sent to the
 * shared handler.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressBar;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to show the recharge history
 */
public class RechargeHistoryView implements AbsListView.OnScrollListener {
    private final static String TAG = "RechargeHistoryView";

    private KNPlatformDashboardActivity activity;

    private RelativeLayout frameBound;

    /**
     * Built once on the first non-empty result and re-attached on later calls, so the ListView,
     * its footers and the adapter survive view switches.
     */
    private RelativeLayout historyView;
    private RelativeLayout.LayoutParams historyParams;
    private int width_;
    private int height_;
    private ListView rechargeList;
    private boolean isLandscape;
    private RechargeHistoryAdapter rechargeAdapter;

    private float scale_w;
    private float scale_h;

    /**
     * Kept sorted in descending key order by the comparator set in initModels; its size is the
     * offset for every page request.
     */
    private TreeMap<Long, RechargeHistoryModel> models;
    private Handler handler;

    /**
     * Built lazily on the first empty-state failure and then reused as is.
     */
    private RelativeLayout retryView;
    private RelativeLayout.LayoutParams retryViewParams;

    private RelativeLayout noHistoryView;
    private RelativeLayout.LayoutParams noHistoryViewParams;

    /**
     * Only one of these two footers is attached at a time: onScroll swaps in the load-more footer,
     * and endLoadMore swaps the normal spacer back.
     */
    private RelativeLayout loadMoreFooterView;
    private RelativeLayout normalFooterView;

    private CustomProgressBar loadingIcon;
    /**
     * True from the moment onScroll starts a page request until endLoadMore runs; while it is set,
     * no progress dialog messages are sent.
     */
    private boolean isLoadingMore = false;
    /**
     * Set to false once a load-more page comes back empty; nothing in this class sets it back to
     * true, so paging stops for the life of the view.
     */
    private boolean hasMoreHistory = true;

    /**
     * Layout sizes and scale factors are read once here, so later orientation changes are not
     * reflected in views built afterwards.
     */
    public RechargeHistoryView(KNPlatformDashboardActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.isLandscape = activity.isLandscape();
        this.width_ = activity.getContentWidth();
        this.height_ = activity.getContentHeight();
        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        initModels();
    }

    /**
     * Callers run endLoadMore first, so isLoadingMore is already false here and the hide message
     * is sent on every path. With orders already shown, a dialog offers a retry of the next page;
     * with none, the whole content is replaced by the retry view.
     */
    private void dispatchHistoryRequestError() {
        if (!isLoadingMore) {
            // dismiss loading
            handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
        }
        if (models != null && models.size() != 0) {
            String cancel = KNPlatformResource.getInstance().getString(
                    activity, "k9_common_dialog_cancel_text");
            String retry = KNPlatformResource.getInstance().getString(
                    activity, "k9_common_dialog_retry_text");
            String networkError = KNPlatformResource.getInstance().getString(
                    activity, "k9_retry_by_network_error");
            try {
                new CommonDialog(activity, cancel, retry, networkError, true) {
                    @Override
                    public void onSecond() {
                        // Retries from the current map size, so a failed page ten is asked for
                        // again at offset 10.
                        getChargeHistory(models.size(), 10);

                    }
                }.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showRetryView();
        }
    }

    /**
     * Does nothing unless a load-more is in progress, so it is harmless on the error path of the
     * first request.
     */
    private void endLoadMore() {
        if (isLoadingMore) {
            isLoadingMore = false;
            // getParent tells whether the footer is attached to the list, which keeps removal and
            // adding from running twice.
            if (loadMoreFooterView.getParent() != null) {
                rechargeList.removeFooterView(loadMoreFooterView);
            }
            if (normalFooterView.getParent() == null) {
                rechargeList.addFooterView(normalFooterView);
            }
            // On the success path this runs before the new page is merged, so it uses the old
            // count; with 10 orders loaded it selects position 9.
            rechargeList.setSelection(models.size() - 1);
        }
    }

    /**
     * Builds the request from the offset, page size, token and user id, then sends a GET whose
     * JSON reply takes one of three paths: error codes 1 to 19 show a dialog that logs out, an
     * unparseable reply goes to the error path, and a parsed page is merged or shown as empty.
     */
    private void getChargeHistory(int start, int num) {
        RechargeHistoryRequestModel model = new RechargeHistoryRequestModel();
        model.setBasicParams();
        model.setStart(start);
        model.setNum(num);
        model.setToken(VariableManager.getInstance().getToken());
        model.setUid(VariableManager.getInstance().getUserId());
        RequestQueue requestQueue = SharedRequestQueue.get(activity);

        KLog.d(TAG, model.toUrl());
        if (!isLoadingMore) {
            // show loading
            handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endLoadMore();
                dispatchHistoryRequestError();

                error.printStackTrace();
            }
        };
        // method 0 is GET
        JsonObjectRequest request = new JsonObjectRequest(
                0, model.toUrl(),
                (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                KLog.d(TAG, jsonObject.toString());
                // optInt yields 0 when the key is missing, so a missing code is treated as success
                // here; parseHistoryResponse then returns null for it because it checks that the
                // key is present.
                int error = jsonObject.optInt("error");
                // Other non-zero codes, such as 20 or negative values, fall through to parsing,
                // which returns null for them, so they end in the retry handling below.
                if(error > 0 && error < 20) {
                    if(!isLoadingMore) {
                        handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    }
                    String msg = jsonObject.optString("msg");
                    CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                        @Override
                        public void callback() {
                            LoginController.getInstance().logout(activity, handler);
                        }
                    }, false);
                } else {
                    TreeMap<Long, RechargeHistoryModel> tempModels = parseHistoryResponse(jsonObject);
                    if (!isLoadingMore) {
                        handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    }
                    if (tempModels == null) {
                        endLoadMore();
                        dispatchHistoryRequestError();
                    } else {
                        // During load-more, an empty page leaves the list as it is and stops
                        // further page requests.
                        if (isLoadingMore) {
                            endLoadMore();
                            if (tempModels.size() > 0) {
                                // putAll replaces entries with the same order id, so duplicate
                                // orders across pages do not raise the size and the next offset
                                // stays the same.
                                models.putAll(tempModels);
                                showRechargeHistoryView();
                            } else {
                                hasMoreHistory = false;
                            }
                        } else if (tempModels.size() == 0) {
                            String error_str = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_history");
                            showNoHistoryView(error_str);
                        } else {
                            models.putAll(tempModels);
                            showRechargeHistoryView();
                        }
                    }
                }

            }
        }, errorListener);

        requestQueue.add(request);
    }

    private void initModels() {
        // Negating the natural comparison puts the largest order id first, which is the order the
        // adapter sees.
        models = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
            @Override
            public int compare(Long k1, Long k2) {
                return -k1.compareTo(k2);
            }
        });

        // The map is still empty here, so the first page always starts at offset 0.
        getChargeHistory(models.size(), 10);

    }

    /**
     * Returns null when the error key is missing or non-zero, or when orders is absent; returns an
     * empty map when orders is empty or not an array. Otherwise every order becomes a model keyed
     * by its numeric order id.
     */
    private TreeMap<Long, RechargeHistoryModel> parseHistoryResponse(JSONObject response) {
        if (response.has("error") && response.optInt("error") == 0) {
            if (response.has("orders")) {
                JSONArray orders = response.optJSONArray("orders");
                // Uses the same descending comparator as models, so putAll merges the pages in a
                // consistent order.
                TreeMap<Long, RechargeHistoryModel> newHistoryModels = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
                    @Override
                    public int compare(Long k1, Long k2) {
                        return -k1.compareTo(k2);
                    }
                });
                if (orders == null || orders.equals(null) || orders.length() == 0) {
                    return newHistoryModels;
                }
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.optJSONObject(i);
                    RechargeHistoryModel model = new RechargeHistoryModel();
                    model.setOrderId(order.optString("order_id"));
                    model.setAppName(order.optString("app_name"));
                    model.setDate(order.optLong("time"));
                    model.setPrice(order.optDouble("total_value"));
                    model.setStatus(order.optInt("status"));
                    model.setItemName(order.optString("item_name"));
                    model.setQuantity(order.optLong("quantity"));
                    // Long.valueOf throws NumberFormatException for an order id that is not
                    // numeric; that exception leaves onResponse uncaught. A repeated id within one
                    // page keeps only the last order.
                    newHistoryModels.put(Long.valueOf(order.optString("order_id")), model);
                }

                return newHistoryModels;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A new view is built on each call. The text box is the full width and topMargin tall, with
     * its text aligned to the bottom centre, so the text sits just above where the retry image
     * would be centred. In landscape with scale_h 1.0, imageHeight is 100 and the box is 270 - 50
     * = 220 pixels tall.
     */
    private void showNoHistoryView(String error_str) {
        int imageHeight;
        if (isLandscape) {
            imageHeight = (int) (100 * scale_h);
        } else {
            imageHeight = (int) (100 * scale_w);
        }
        int descriptionWidth = this.width_;
        int topMargin;
        if (isLandscape) {
            topMargin = (int) (270 * scale_h - imageHeight / 2);
        } else {
            topMargin = (int) (468 * scale_h - imageHeight / 2);
        }
        int text_size;
        if (isLandscape) {
            text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
        } else {
            text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
        }
        int padding;
        if (isLandscape) {
            padding = (int) (40 * scale_h);
        } else {
            padding = (int) (40 * scale_w);
        }
        noHistoryView = new RelativeLayout(activity);
        noHistoryViewParams = new RelativeLayout.LayoutParams(width_, height_);
        noHistoryViewParams.leftMargin = 0;
        noHistoryViewParams.topMargin = 0;
        TextView description = new TextView(activity);
        description.setText(error_str);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        description.setTextColor(UIUtils.TEXT_COLOR);
        description.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        description.setPadding(padding, 0, padding, padding);

        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(descriptionWidth, topMargin);
        descriptionParams.leftMargin = 0;
        descriptionParams.topMargin = 0;

        noHistoryView.addView(description, descriptionParams);
        // Clears whatever content was showing, so only the empty message stays visible.
        frameBound.removeAllViews();
        frameBound.addView(noHistoryView, noHistoryViewParams);
    }

    /**
     * Uses the same text-box geometry as showNoHistoryView and adds a square image centred on the
     * point that box ends at.
     */
    private void showRetryView() {
        if (retryView != null) {
            frameBound.removeAllViews();
            frameBound.addView(retryView, retryViewParams);
        } else {
            int imageHeight;
            if (isLandscape) {
                imageHeight = (int) (100 * scale_h);
            } else {
                imageHeight = (int) (100 * scale_w);
            }
            int descriptionWidth = this.width_;
            int topMargin;
            if (isLandscape) {
                topMargin = (int) (270 * scale_h - imageHeight / 2);
            } else {
                topMargin = (int) (468 * scale_h - imageHeight / 2);
            }
            int text_size;
            if (isLandscape) {
                text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            } else {
                text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
            }
            int padding;
            if (isLandscape) {
                padding = (int) (40 * scale_h);
            } else {
                padding = (int) (40 * scale_w);
            }
            retryView = new RelativeLayout(activity);
            retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
            retryViewParams.leftMargin = 0;
            retryViewParams.topMargin = 0;
            ImageView image = new ImageView(activity);

            // Three drawable ids are passed, with the pressed image given twice, to build the
            // state-dependent background.
            Integer[] arr = {
                    KNPlatformResource.getInstance().getDrawableResourceId(
                            activity, "k9_dashboard_retry_button"),
                    KNPlatformResource.getInstance().getDrawableResourceId(
                            activity, "k9_dashboard_retry_button_pressed"),
                    KNPlatformResource.getInstance().getDrawableResourceId(
                            activity, "k9_dashboard_retry_button_pressed")};
            image.setBackgroundDrawable(new StatefulView(activity).setbg(arr, imageHeight, imageHeight));

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    imageHeight, imageHeight);
            // Centres the image horizontally; with width_ 1280 and imageHeight 100 the left margin
            // is 590.
            imageParams.leftMargin = (int) ((width_ - imageHeight) / 2f);
            imageParams.topMargin = isLandscape ? (int) (270 * scale_h - imageHeight / 2) :
                    (int) (468 * scale_h - imageHeight / 2);
            retryView.addView(image, imageParams);

            TextView description = new TextView(activity);

            description.setText(KNPlatformResource.getInstance().getString(
                    activity, "k9_retry_by_network_error"));
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            description.setTextColor(UIUtils.TEXT_COLOR);
            description.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            description.setPadding(padding, 0, padding, padding);

            RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(descriptionWidth, topMargin);
            descriptionParams.leftMargin = 0;
            descriptionParams.topMargin = 0;
            retryView.addView(description, descriptionParams);

            frameBound.removeAllViews();
            frameBound.addView(retryView, retryViewParams);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This view appears only while no orders are loaded, so the retry starts again
                    // from offset 0.
                    getChargeHistory(models.size(), 10);
                }
            });
        }

    }

    /**
     * The content is sized to the activity's content area. Until the first page arrives models is
     * empty, so this first call puts the no-history view in place.
     */
    public void createView() {
        frameBound = new RelativeLayout(activity);
        RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
                width_, height_
        );
        frameBound.setLayoutParams(frameBoundParams);

        showRechargeHistoryView();
    }

    /**
     * Returns null until createView has run.
     */
    public RelativeLayout getFrameBound() {
        return frameBound;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // totalItemCount includes the header and the attached footer, so this fires when the
        // footer row comes into view. The zero check skips an empty list, and hasMoreHistory stops
        // paging after an empty page.
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && (totalItemCount != 0) && hasMoreHistory) {
            // onScroll fires repeatedly while the end stays visible; the flag allows only one
            // request at a time.
            if (isLoadingMore) {
                return;
            } else {
                isLoadingMore = true;
                rechargeList.removeFooterView(normalFooterView);
                rechargeList.addFooterView(loadMoreFooterView);
                loadingIcon.show();
                // With 10 orders loaded, the next request asks for orders 10 to 19.
                getChargeHistory(models.size(), 10);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Each call also points the back control at finishing the activity with a slide-out animation.
     * An empty map shows the no-history view; otherwise the cached list is re-attached and
     * refreshed, or built on first use.
     */
    public void showRechargeHistoryView() {
        activity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(0,
                        KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_activity_slideout_to_right"));
            }
        });

        if (models.size() == 0) {
            String error_str = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_history");
            showNoHistoryView(error_str);
        } else {
            if (historyView != null) {
                frameBound.removeAllViews();
                frameBound.addView(historyView, historyParams);
                if (!(models == null || models.size() == 0)) {
                    // The adapter was given the same map, so after putAll only a refresh is needed
                    // to show new rows.
                    rechargeAdapter.notifyDataSetChanged();
                }
            } else {
                // Sizes are in design units scaled by the activity: 1096 by 540 in landscape and
                // 600 by 1036 in portrait.
                int listWidth;
                if (isLandscape) {
                    listWidth = (int) (1096 * scale_w);
                } else {
                    listWidth = (int) (600 * scale_w);
                }
                int listHeight;
                if (isLandscape) {
                    listHeight = (int) (540 * scale_h);
                } else {
                    listHeight = (int) (1036 * scale_h);
                }

                historyView = new RelativeLayout(activity);
                historyParams = new RelativeLayout.LayoutParams(
                        width_, height_
                );
                historyParams.topMargin = 0;
                historyParams.leftMargin = 0;


                RelativeLayout.LayoutParams rechargeListParams = new RelativeLayout.LayoutParams(
                        listWidth, listHeight
                );
                rechargeListParams.topMargin = 0;
                rechargeListParams.leftMargin = (int) (20 * scale_h);
                rechargeList = new ListView(activity);
                // Registering here means load-more can only start after the footers and
                // loadingIcon below exist.
                rechargeList.setOnScrollListener(this);

                // An empty 20-unit spacer above the first row; it takes list position 0, so row
                // positions are shifted by one.
                RelativeLayout headerVew = new RelativeLayout(activity);
                int headerWidth;
                if (isLandscape) {
                    headerWidth = (int) (1096 * scale_w);
                } else {
                    headerWidth = (int) (600 * scale_w);
                }
                headerVew.setLayoutParams(new AbsListView.LayoutParams(headerWidth, (int) (20 * scale_h)));
                rechargeList.addHeaderView(headerVew);

                normalFooterView = new RelativeLayout(activity);
                normalFooterView.setLayoutParams(new AbsListView.LayoutParams(isLandscape ? (int) (1096 * scale_w) : (int) (600 * scale_w), (int) (20 * scale_h)));
                // The normal footer is a matching 20-unit spacer, attached by default and swapped
                // out during load-more.
                rechargeList.addFooterView(normalFooterView);

                rechargeAdapter = new RechargeHistoryAdapter(activity, handler, models, isLandscape);
                rechargeList.setAdapter(rechargeAdapter);
                rechargeList.setDivider(new ColorDrawable(Color.WHITE));
                rechargeList.setDividerHeight((int) (2 * activity.getHeightScale()));
                // A cache colour hint of 0 makes it transparent, so the list background is not
                // painted over while scrolling.
                rechargeList.setCacheColorHint(0);
                rechargeList.setVerticalScrollBarEnabled(false);
                rechargeList.setHorizontalScrollBarEnabled(false);

                // Built here but attached only by onScroll when a further page is requested.
                loadMoreFooterView = new RelativeLayout(activity);
                loadMoreFooterView.setLayoutParams(new AbsListView.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams loadMoreParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                loadMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingIcon = new CustomProgressBar(activity, (int) (60 * scale_h));
                loadMoreFooterView.addView(
                        loadingIcon.getProgressBar(), loadMoreParams);

                historyView.addView(rechargeList, rechargeListParams);
                frameBound.addView(historyView, historyParams);
            }
        }
    }
}
