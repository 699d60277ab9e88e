/*
 * Builds the recharge screen: a product list headed by the user's balance card, or, when the
 * server answers in history mode, a paged list of past orders. The constructor reads layout
 * metrics, restores the product response cached in preferences and sends the first request;
 * createView then builds the frame and shows any data already held. Each response is routed by its
 * error code and charge_mode to parseProductResponse or parseHistoryResponse, and the result picks
 * which of the product, history, empty-history or retry views fills contentLayout. Scrolling to
 * the end of the history list requests the next page, and endLoadMore restores the footer
 * afterwards.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryAdapter;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressBar;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ***************************************************************************
 * 充值&充值历史
 ***************************************************************************/
public class RechargeView implements AbsListView.OnScrollListener 
{			
	// LOG_TAG for debug
	private static final String TAG = "RechargeView";
	
	// 父Activity
	private KNPlatformDashboardActivity activity;
	
	// 当前界面的宽高
	private int width;
	/**
	 * Content-area size taken from the activity; every full-screen child (frame, product list,
	 * history, retry and empty-history views) is sized to exactly width by height.
	 */
	private int height;
	
	// 不同分辨率下屏幕的缩放率
	private float scale_w;
	/**
	 * Multipliers applied to fixed design-unit constants throughout; for example a 20-unit margin
	 * becomes 30 px when scale_w is 1.5. Landscape sizes mostly follow scale_h and portrait sizes
	 * scale_w.
	 */
	private float scale_h;
	
	// 是游客
	private boolean isWeakAccount;
	
	// 当前界面的帧绑定
	private LinearLayout frameBound;
	
	// 当前界面的内容绑定
	private RelativeLayout contentLayout;
	
	// 创建缓存数据列表
	private List<ProductItemModel> items;
	
	// 当前界面的主布局
	private RelativeLayout.LayoutParams productListParams;
	/**
	 * Built once by showProductListView and reused; later calls only re-attach it and refresh its
	 * adapter.
	 */
	private ListView productList;
	
	// 当前界面无网络时的布局
	private RelativeLayout.LayoutParams retryViewParams;
	/**
	 * Created on the first failure that finds nothing on screen, then kept and re-attached on
	 * later failures.
	 */
	private RelativeLayout retryView;
	
	// 当前界面的数据适配器
	private ProductItemAdapter productAdapter;
	
	// 充值历史界面的收支明细主布局
	private RelativeLayout.LayoutParams historyParams;
	/**
	 * Built once by showRechargeHistoryView together with rechargeList, both footers and
	 * loadingIcon; onScroll and endLoadMore use those objects.
	 */
	private RelativeLayout historyView;
	
	// 用户充值历史列表
	private TreeMap<Long, RechargeHistoryModel> models;
		
	// 没有充值历史时的布局
	private RelativeLayout.LayoutParams noHistoryViewParams;
	/**
	 * Unlike retryView, this is rebuilt on every showNoHistoryView call so it carries the text
	 * passed in.
	 */
	private RelativeLayout noHistoryView;
		
	// 充值历史界面的收支明细数据适配器
	private RechargeHistoryAdapter rechargeAdapter;
	
	// 账户余额
	private long balance = 0;
	
	// 用户头像
	private ImageView avatar;
	
	// 账户余额展示Label
	private TextView coinNumber;
	
	// 充值历史列表
	private ListView rechargeList;
	
	// 当前是否在进行下一页查询
	private boolean isLoadingMore = false;
	
	// Cleared once a next-page history request returns no rows
	private boolean hasMoreHistory = true;
	
	// 列表进行加载更多动作时显示的页面
	private RelativeLayout loadMoreFooterView;
	
	// 正常情况底部显示
	private RelativeLayout normalFooterView;
	
	// 加载图标
	private CustomProgressBar loadingIcon;
	
	// 从缓存中获取的商品列表json生成的string
	private String localProductResponse;
	
	// 是否横屏
	private boolean isLandscape;
	
	// 通用通讯用的handle
	private Handler handler;
	
	// 构造函数
	public RechargeView(KNPlatformDashboardActivity activity, Handler handler)
	{
		// 初始化Activity
		this.activity = activity;
		
		// 初始化Handle
		this.handler = handler;
		
		// 是否是横屏
		this.isLandscape = activity.isLandscape();
	
		// 当前帧布局的宽高
		this.width = activity.getContentWidth();
		this.height = activity.getContentHeight();
		
		// 缩放率
		this.scale_w = activity.getWidthScale();
		// These metrics are read once here, and every layout computed later uses these copies.
		this.scale_h = activity.getHeightScale();
		
		// 是游客
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();
		
		// 初始化模型和数据
		this.initModels();
		
		// 数据分析模块统计逻辑
		LYPlatformAnalytics.onEvent(activity, "enter_charge", null);
	}
	
	/**
	 * -------------------------------------------
	 *         创建游客需要绑定提示给用户的视图
	 * -------------------------------------------
	 * @return RelativeLayout
	 */
	private RelativeLayout createTipsView()
	{
		// 视图宽
		int tipsViewWidth = this.width;
		
		// 图证宽高
		int tipsImageWidthHeight = 0;
		
		// 判断是否是横屏
		if (isLandscape) {
			// 如果是横屏的时候，图标的宽高由高缩放率决定
			tipsImageWidthHeight = (int) (29 * this.scale_h);
		} else {
			// 如果是竖屏的时候，图标的宽高由宽缩放率决定
			tipsImageWidthHeight = (int) (29 * this.scale_w);
		}
			
		// Padding
		int tipsPadding = (int) (scale_w * 20);
		
		// 视图
		RelativeLayout tipsView = new RelativeLayout(activity);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(tipsViewWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		tipsView.setLayoutParams(lp);
		tipsView.setBackgroundColor(Color.WHITE);
		
		// 视图布局
		RelativeLayout.LayoutParams tipsViewParams = new RelativeLayout.LayoutParams(tipsViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipsViewParams.topMargin = 0;
		tipsViewParams.leftMargin = 0;
		
		// 标签
		TextView tipsText = new TextView(activity);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
		Drawable drawable = KNPlatformResource.getInstance().getDrawable(activity, "k9_login_warn_icon");
		// setCompoundDrawables draws the icon at its current bounds, so the bounds are set first;
		// at scale 1 the warning icon is a 29 by 29 square left of the text.
		drawable.setBounds(0, 0, tipsImageWidthHeight, tipsImageWidthHeight);
		tipsText.setCompoundDrawables(drawable, null, null, null);
		tipsText.setCompoundDrawablePadding((int) (scale_w * 20));
		tipsText.setBackgroundColor(UIUtils.BG_YELLOW);
		tipsText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		tipsText.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_tips"));
		tipsText.setPadding(tipsPadding, tipsPadding, tipsPadding, tipsPadding);
		tipsView.addView(tipsText, tipsViewParams);
		
		// 返回视图
		return tipsView;
	}
	
	/**
	 * Shared failure handler for product and history requests. The progress dialog is hidden only
	 * outside a page load, because during a page load the footer spinner is the visible indicator
	 * instead of the dialog.
	 */
	private void dispatchProductRequestError()
	{
		if (!isLoadingMore) {
			handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		}
		
		// If products or history rows are already on screen, a failure shows a cancel/retry dialog
		// over them. If nothing is shown yet, the full-screen retry view replaces the content.
		if ((null != items && items.size() != 0) || (null != models && models.size() != 0)) {
			String cancelBtnText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String secondBtnText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String message = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			try {
				// Retry (the second button) re-requests from offset models.size(): with 20 history
				// rows held the next page starts at 20, and with no history it starts at 0.
				new CommonDialog(activity, cancelBtnText, secondBtnText, message, true) {
					@Override
					public void onSecond()
					{
						getProductList(models.size(), 10);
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
	 * Ends a next-page load by clearing isLoadingMore and swapping the spinner footer back for the
	 * spacer footer. Outside a page load it does nothing, so failure paths can call it
	 * unconditionally.
	 */
	private void endLoadMore() {
		if (isLoadingMore) {
			isLoadingMore = false;
			
			// The getParent checks keep a footer from being removed when absent or added a second
			// time.
			if (loadMoreFooterView.getParent() != null) {
				rechargeList.removeFooterView(loadMoreFooterView);
			}
			
			if (normalFooterView.getParent() == null) {
				rechargeList.addFooterView(normalFooterView);
			}
			
			// Called before new rows are merged, so models.size() is still the earlier count; with
			// 10 rows held and the spacer header at position 0, setSelection(9) brings the ninth
			// row to the top, near where the user was reading.
			rechargeList.setSelection(models.size() - 1);
		}
	}
	
	/**
	 * -------------------------------------------------------
	 *             生成界面中，用户基本信息的视图
	 * -------------------------------------------------------
	 * @return RelativeLayout
	 */
	private RelativeLayout getBasicInfo()
	{
		// 当前帧布局的宽高
		int layout_width = this.width;		
		// Header of the product list, 222 units tall: the account card sits at top 20 and the
		// history button at top 122, each 100 tall, so at scale_h 1 they fill rows 20 to 120 and
		// 122 to 222.
		int layout_height = (int) (222.0f * scale_h);
		
		// 主容器的布局宽高
		int contentLayoutParentWidth = (int) (width - 20.0f * 2 * scale_w);
		// Both cards span the width less a 20-unit margin on each side; a width of 1000 at scale_w
		// 1 gives 960.
		int contentLayoutParentHeight = (int) (100.0f * scale_h);
		
		// 用户头像边框
		int avatarFrameWidth = (int) (79.0f * scale_h);
		// Avatar frame and picture use scale_h on both axes, so they stay square whatever the
		// screen's aspect ratio.
		int avatarFrameHeight = (int) (79.0f * scale_h);
		
		// 用户头像
		int avatarWidth = (int) (69.0f * scale_h);
		int avatarHeight = (int) (69.0f * scale_h);
		
		// 其余信息的绑定框
		int accountInfoParentWidth = (int) (layout_width - 190.0f * scale_w);
		int accountInfoParentHeight = (int) (100.0f * scale_h);
		
		// 账户窗体背景高度宽度
		int accountInfoWidth = (int) (130.0f * scale_w);
		int accountInfoHeight = (int) (100.0f * scale_h);
		
		// 账户信息中,第一行标签
		int nickTextSize = (int) (30.0f * scale_h);
		
		// 账户信息中,第二行标签
		int coinTextSize = (int) (24.0f * scale_h);
		
		// 账户信息中,前往消费记录选项
		int arrowSizeWidth = (int) (40.0f * scale_h);
		int arrowSizeHeight = (int) (40.0f * scale_h);
		
		// 前往消费记录选项label字体
		int arrowLabelTextSize = (int) (30.0f * scale_h);
		
		// 主框
		RelativeLayout relativeLayout = new RelativeLayout(this.activity);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(layout_width, layout_height);
		relativeLayout.setLayoutParams(lp);
		
		// 当前帧布局的用户基本信息框
		RelativeLayout.LayoutParams accountInfoFrameParams = new RelativeLayout.LayoutParams(contentLayoutParentWidth, contentLayoutParentHeight);
		accountInfoFrameParams.leftMargin = (int) (20.0f * scale_w);
		accountInfoFrameParams.topMargin = (int) (20.0f * scale_h);
		
		// 用户基本信息框
		RelativeLayout accountInfoFrame = new RelativeLayout(this.activity);
		accountInfoFrame.setBackgroundColor(UIUtils.BG_GRAY_PRESSED);
		
		// 用户基本信息框背景
		ImageView accountInfoBg = new ImageView(this.activity);
		accountInfoBg.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_recharge_info_bg"));
		RelativeLayout.LayoutParams accountInfoBgParams = new RelativeLayout.LayoutParams(accountInfoWidth, accountInfoHeight);
		accountInfoBgParams.leftMargin = (int) (0.0f);
		accountInfoBgParams.topMargin = (int) (0.0f);
		accountInfoFrame.addView(accountInfoBg, accountInfoBgParams);
		
		// 用户头像边框
		RelativeLayout.LayoutParams avatarFrameParams = new RelativeLayout.LayoutParams(avatarFrameWidth, avatarFrameHeight);
		// Centres the 79-unit frame vertically in the 100-unit card: (100 - 79) / 2 = 10.5,
		// truncated to 10.
		avatarFrameParams.topMargin = (int) ((contentLayoutParentHeight - avatarFrameHeight) / 2.0f);
		avatarFrameParams.leftMargin = (int) (90.0f * scale_w);
		RelativeLayout avatarFrame = new RelativeLayout(this.activity);
		avatarFrame.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false, 0, Color.WHITE, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
		accountInfoFrame.addView(avatarFrame, avatarFrameParams);
		
		// 用户头像
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);
		// Centres the 69-unit picture inside the 79-unit frame, leaving 5 units on each side.
		avatarParams.topMargin = (int) ((avatarFrameHeight - avatarHeight) / 2.0f);
		avatarParams.leftMargin = (int) (((avatarFrameWidth - avatarWidth) / 2.0f));
		avatar = new ImageView(this.activity);
		// avatar must be assigned before this call, since setAvatar does nothing while avatar is
		// null.
		setAvatar();
		avatarFrame.addView(avatar, avatarParams);
		
		// 用户基本信息框
		RelativeLayout accountInfoLayout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams accountInfoLayoutParams = new RelativeLayout.LayoutParams(accountInfoParentWidth, accountInfoParentHeight);
		// The text column starts 190 units in, to the right of the avatar frame, which at scale 1
		// ends at 90 + 79 = 169, and takes the remaining width.
		accountInfoLayoutParams.leftMargin = (int) (190.0f * scale_w);
		accountInfoLayoutParams.topMargin = (int) (0.0f);
		
		// 用户基本信息第一行
		RelativeLayout.LayoutParams accountNickLayoutParams = new RelativeLayout.LayoutParams(accountInfoParentWidth, (int) (accountInfoParentHeight / 2.0f));
		accountNickLayoutParams.topMargin = 0;
		accountNickLayoutParams.leftMargin = 0;
		TextView nickname = new TextView(this.activity);
		nickname.setGravity(Gravity.LEFT);
		nickname.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickTextSize);
		// Nickname comes from preferences and is blank when none was saved.
		String nickName = PreferenceUtils.loadString(activity, "nickname", "");
		nickname.setText(nickName);
		accountInfoLayout.addView(nickname, accountNickLayoutParams);
		
		// 用户基本信息第二行
		RelativeLayout.LayoutParams accountCoinLayoutParams = new RelativeLayout.LayoutParams(accountInfoParentWidth, (int) (accountInfoParentHeight / 2.0f));
		accountCoinLayoutParams.topMargin = (int) (accountInfoParentHeight / 2.0f);
		accountCoinLayoutParams.leftMargin = 0;
		coinNumber = new TextView(this.activity);
		coinNumber.setGravity(Gravity.LEFT | Gravity.TOP);
		coinNumber.setBackgroundColor(Color.TRANSPARENT);
		coinNumber.setTextColor(UIUtils.TEXT_COLOR);
		coinNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, coinTextSize);
		
		// balance holds the value last parsed, from loadCache's cached reply or 0 if none. A
		// positive balance is shown as prefix, number and suffix with only the digits tinted
		// green; the span bounds come from indexOf, so with a 3-character prefix and balance 250
		// the span covers characters 3 to 6. Zero or a negative balance shows the no-coin text.
		if (balance > 0) {
			String coinNumberText = KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_prefix") 
									+ balance 
									+ KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumberText);
			sp.setSpan(	new ForegroundColorSpan(UIUtils.BG_GREEN), 
							coinNumberText.indexOf(String.valueOf(balance)), 
							coinNumberText.indexOf(String.valueOf(balance)) + String.valueOf(balance).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else if (balance == 1) {
			String coinNumberText = KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_prefix") 
					+ balance 
					+ KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumberText);
			sp.setSpan(	new ForegroundColorSpan(UIUtils.BG_GREEN), 
						coinNumberText.indexOf(String.valueOf(balance)), 
						coinNumberText.indexOf(String.valueOf(balance)) + String.valueOf(balance).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else {
			String tmpStr = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_coin_text");
			coinNumber.setText(tmpStr);
		}
		accountInfoLayout.addView(coinNumber, accountCoinLayoutParams);
		
		// 将基本信息置入界面
		accountInfoFrame.addView(accountInfoLayout, accountInfoLayoutParams);
		
		// 当前帧布局的用户消费记录列表视图
		RelativeLayout.LayoutParams accountHistoryFrameParams = new RelativeLayout.LayoutParams(contentLayoutParentWidth, contentLayoutParentHeight);
		accountHistoryFrameParams.leftMargin = (int) (20.0f * scale_w);
		accountHistoryFrameParams.topMargin = (int) (122.0f * scale_h);
		
		// 用户充值记录框
		RelativeLayout accountHistoryFrame = new RelativeLayout(this.activity);
		accountHistoryFrame.setBackgroundColor(UIUtils.BG_GRAY_PRESSED);
		
		// 用户充值记录框第一行label
		TextView levelText = new TextView(this.activity);
		levelText.setGravity(Gravity.CENTER_VERTICAL);
		levelText.setText(KNPlatformResource.getInstance().getString(activity, "k9_recharge_history"));
		levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrowLabelTextSize);
		levelText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		levelText.setPadding((int) (40.0f * scale_w), 0, 0, 0);
		RelativeLayout.LayoutParams levelTextParams = new RelativeLayout.LayoutParams(contentLayoutParentWidth, contentLayoutParentHeight);
		accountHistoryFrame.addView(levelText, levelTextParams);
		
		// 用户充值记录右小箭头
		final ImageView arrow = new ImageView(this.activity);
		// 背景按钮
		Integer[] ids = new Integer[]{	KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
										KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option_selected"),
										KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option_selected")};
		StatefulView	sv = new StatefulView(activity);
		Drawable	sd = sv.setbg(ids, arrowSizeWidth, arrowSizeHeight);
		arrow.setBackgroundDrawable(sd);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowSizeWidth, arrowSizeHeight);
		// Right-aligns the arrow with a 20-unit inset, left margin = card width - 20 - arrow
		// width, e.g. 960 - 20 - 40 = 900 at scale 1; the 30-unit top margin centres the 40-unit
		// arrow in the 100-unit card.
		arrowParams.leftMargin = (int) (contentLayoutParentWidth - 20.0f * scale_w - arrowSizeWidth);
		arrowParams.topMargin = (int) (30.0f * scale_h);
		accountHistoryFrame.addView(arrow, arrowParams);
		
		// 加载背景
		accountHistoryFrame.setBackgroundDrawable(UIUtils.getRechargeGrayButton(this.activity,
																				contentLayoutParentWidth,
																				contentLayoutParentHeight));
		
		// 将视图放入主框中
		relativeLayout.addView(accountInfoFrame, accountInfoFrameParams);
		relativeLayout.addView(accountHistoryFrame, accountHistoryFrameParams);
		
		// 设置背景
		relativeLayout.setBackgroundColor(UIUtils.CN_BG_WHITE);
		
		// 给用户充值记录按钮绑定响应函数
		accountHistoryFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new history screen is built on each tap and handed to activity.forward,
				// separate from the history mode this class shows for charge_mode 1.
				RechargeHistoryView rechargeHistroy = new RechargeHistoryView(activity, handler);
				rechargeHistroy.createView();
				activity.forward(rechargeHistroy.getFrameBound());
				// 数据分析模块统计
				LYPlatformAnalytics.onEvent(activity, "click_charge_history_in_charge", null);
			}
		});
		
		// 返回视图
		return relativeLayout;
	}

	/**
	 * ---------------------------------------
	 * 初始化界面列表
	 * ---------------------------------------
	 */
	private void initModels()
	{	
		// items must remain the same list object once productAdapter exists, because the response
		// handler refreshes it in place with clear and addAll; loadCache may still replace it here
		// since no adapter has been created yet.
		this.items = new ArrayList<ProductItemModel>();
		// Descending comparator: order ids 1001, 1003, 1002 iterate as 1003, 1002, 1001, so higher
		// ids come first. This same map instance is later shared with RechargeHistoryAdapter.
		this.models = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
			public int compare(Long o1, Long o2)
			{
				return -o1.compareTo(o2);
			}
		});
		loadCache();
		// The first request goes out before createView; models is empty here, so it asks for 10
		// records from offset 0.
		getProductList(models.size(), 10);
	}
	
	/**
	 * Restores the last successful product reply saved under the request path. An empty or
	 * unparsable cache leaves items empty; localProductResponse keeps the raw string so the
	 * response handler can skip redrawing an identical reply.
	 */
	private void loadCache() {
		ProductRequestModel model = new ProductRequestModel();
		// The key is the path of a fresh request model, the same key the response handler writes
		// under after a successful product reply.
		String key = model.getPath();
		this.localProductResponse = PreferenceUtils.loadString(activity, key, "");
		KLog.d(TAG, localProductResponse);
		if (!TextUtils.isEmpty(localProductResponse)) {
			try {
				JSONObject json = new JSONObject(localProductResponse);
				// Parsing the cache also sets balance, before any label exists, so getBasicInfo
				// later shows that cached value.
				List<ProductItemModel> list = parseProductResponse(json);
				
				if (null != list && list.size() != 0) {
					items = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * --------------------------------------------------------
	 * 解析用户收支历史数据
	 * @param json
	 * @return TreeMap<Long,RechargeHistoryModel>
	 * --------------------------------------------------------
	 */
	private TreeMap<Long, RechargeHistoryModel> parseHistoryResponse(JSONObject json)
	{
		// Returns null when error is absent or nonzero and also when orders is absent, but an
		// empty map when orders is present yet empty or not an array; the caller treats null as a
		// failure and an empty map as no rows.
		TreeMap<Long, RechargeHistoryModel> tmpModels = null;
		if (!json.has("error") || json.optInt("error") != 0) {
			return null;
		}
		
		if (!json.has("orders")) {
			return tmpModels;
		}
		
		JSONArray array = json.optJSONArray("orders");
		tmpModels = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
			public int compare(Long o1, Long o2)
			{
				return -o1.compareTo(o2);
			}
		});
		
		if (null != array) {
			if (!array.equals(null)) {
				if (0 != array.length()) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject tmpJson = array.optJSONObject(i);
						RechargeHistoryModel rhmodel = new RechargeHistoryModel();
						rhmodel.setOrderId(tmpJson.optString("order_id"));
						rhmodel.setAppName(tmpJson.optString("app_name"));
						rhmodel.setDate(tmpJson.optLong("time"));
						rhmodel.setPrice(tmpJson.optDouble("total_value"));
						rhmodel.setStatus(tmpJson.optInt("status"));
						rhmodel.setItemName(tmpJson.optString("item_name"));
						rhmodel.setQuantity(tmpJson.optLong("quantity"));
						// Keyed by order_id read as a long, so it must be a decimal integer
						// string. A repeated id overwrites the earlier entry, and when a page is
						// merged into models an order already held adds no duplicate row.
						tmpModels.put(Long.valueOf(tmpJson.optString("order_id")), rhmodel);
					}
				}
			}
		}
		
		return tmpModels;
	}
		
	/**
	 * -------------------------------------------------
	 * 解析充值商品列表 
	 * @param json
	 * @return List<ProductItemModel>
	 * -------------------------------------------------
	 */
	private List<ProductItemModel> parseProductResponse(JSONObject json)
	{
		// Returns null unless the reply has error 0, a balance and a non-empty item_list.items
		// array; any JSONException also yields null.
		List<ProductItemModel> temsl = null;
		try {
			// 如果返回数据没有ERROR字段或者ERROR字段值不为0，则返回错误
			if (!json.has("error") || json.optInt("error") != 0) {
				return temsl;
			}
			
			// 如果没有包含balance字段
			if (!json.has("balance")) {
				return temsl;
			}
			
			// balance is stored and shown before the list is validated, so a reply that later
			// fails parsing still updates the displayed balance.
			if (json.has("balance")) {
				// 解析出balance字段的值
				balance = json.optLong("balance");
				// 如果余额Label已创建，更新显示
				if (coinNumber != null) {		
					// coinNumber exists only after getBasicInfo has run, so during loadCache the
					// value is just stored.
					updateBalance(balance);
				}
			}
		
			// 如果json中没有包含item_list字段，则返回错误
			if (!json.has("item_list")) {
				return temsl;
			}
			
			// 如果有包括列表的情况
			JSONObject itemList = json.getJSONObject("item_list");
			if (itemList.has("items")) {
				// getJSONObject and getJSONArray throw when the value is missing or of the wrong
				// type, which the catch below turns into a null result.
				JSONArray items = itemList.getJSONArray("items");
				if (null != items) {
					// An empty array returns null rather than an empty list, so callers treat a
					// reply with no products as a failure.
					if (!items.equals(null)) {					
						if (0 != items.length()) {
							temsl = new ArrayList<ProductItemModel>();
						} else {
							return temsl;
						}
					}
				}
				
				// 逐个解析列表中的每一项
				for (int i = 0; i < items.length(); i++) {
					// 获取当前项的json
					JSONObject item = items.getJSONObject(i);
					ProductItemModel model = new ProductItemModel();
					
					// All five keys must be present; one incomplete item returns null for the
					// whole list. Values use the throwing getters, and total_price is read as a
					// string then parsed with Float.valueOf, so both "6.00" and the number 6 are
					// accepted.
					if (!item.has("item_name") 
					 || !item.has("item_id")
					 || !item.has("item_quantity")
					 || !item.has("total_price")
					 || !item.has("3rd_product_id")) {
						
						return null;
						
					} else {
						// 解析出商品ID
						model.setItem_id(item.getString("item_id"));
						
						model.setId(item.getString("3rd_product_id"));
						
						// 解析出数量
						model.setQuantity(item.getLong("item_quantity"));
						
						// 解析出商品的名字
						model.setName(item.getString("item_name"));
						
						// 解析出商品的价格
						model.setPrice(Float.valueOf(item.getString("total_price")));
					}
					
					// 将model放入列表
					temsl.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			temsl = null;
		}
		
		return temsl;
	}
	
	/**
	 * ----------------------------------------------
	 * 显示没有数据可显示的界面
	 * ----------------------------------------------
	 */
	private void showNoHistoryView(String text)
	{
		// 图标尺寸
		int noHistoryViewLogoWidthHeight = 0;
		
		// Uses the same geometry as showRetryView: in landscape with scale_h 1 and a 100 px logo
		// size, the text area is 270 - 50 = 220 tall with bottom-aligned text, so the message sits
		// at the same height as on the retry screen.
		if (isLandscape) {
			// 如果是横屏的时候，图标的宽高由高缩放率决定
			noHistoryViewLogoWidthHeight = (int) (100 * this.scale_h);
		} else {
			// 如果是竖屏的时候，图标的宽高由宽缩放率决定
			noHistoryViewLogoWidthHeight = (int) (100 * this.scale_w);
		}
		
		// 图标主框宽高
		int noHistoryViewWidth = this.width;
		int noHistoryViewHeight = 0;
		if (isLandscape) {
			noHistoryViewHeight = (int) (270.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
		} else {
			noHistoryViewHeight = (int) (468.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
		}
					
		// 按钮字体
		int noHistoryViewTextSize = 0;
		if (isLandscape) {
			noHistoryViewTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * this.scale_h);
		} else {
			noHistoryViewTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * this.scale_w);
		}
				
		// 文字距离底部高度
		int noHistoryViewPadding = 0;
		if (isLandscape) {
			noHistoryViewPadding = (int) (40 * this.scale_h);
		} else {
			noHistoryViewPadding = (int) (40 * this.scale_w);
		}
			
		// 主框
		noHistoryView = new RelativeLayout(activity);
		noHistoryViewParams = new RelativeLayout.LayoutParams(this.width, this.height);
		noHistoryViewParams.leftMargin = 0;
		noHistoryViewParams.topMargin = 0;
				
		TextView noHistoryTextView = new TextView(activity);
		noHistoryTextView.setText(text);
		noHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noHistoryViewTextSize);
		noHistoryTextView.setTextColor(UIUtils.TEXT_COLOR);
		noHistoryTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);	
		noHistoryTextView.setPadding(noHistoryViewPadding, 0, noHistoryViewPadding, noHistoryViewPadding);
		RelativeLayout.LayoutParams noHistoryTextViewParams = new RelativeLayout.LayoutParams(noHistoryViewWidth, noHistoryViewHeight);
		noHistoryTextViewParams.leftMargin = 0;
		noHistoryTextViewParams.topMargin = 0;
		noHistoryView.addView(noHistoryTextView, noHistoryTextViewParams);
				
		
		// Replaces whatever contentLayout held; product or history views are detached until a
		// later show call re-attaches them.
		this.contentLayout.removeAllViews();
		this.contentLayout.addView(noHistoryView, noHistoryViewParams);
	}
	
	/**
	 * ---------------------------------------------------
	 * 显示充值商品列表视图，已创建时只刷新数据
	 * ---------------------------------------------------
	 */
	private void showProductListView()
	{			
		// Clears the content area, then re-attaches the existing list or builds it on first use;
		// contentLayout comes from createView.
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		
		if (productList != null) {
			contentLayout.addView(productList, productListParams);
			// The adapter holds the same items list, so after the handler's clear and addAll a
			// notify is enough to redraw.
			if (null != items && items.size() != 0) {
				productAdapter.notifyDataSetChanged();
			}
		} else {
			// 当前帧布局的主视图
			productListParams = new RelativeLayout.LayoutParams(width, height);
			// The list built below takes getBasicInfo as its header, so the balance card scrolls
			// with the products and is built only once.
			productListParams.topMargin = 0;
			productListParams.leftMargin = 0;
			
			// 充值商品列表
			productList = new ListView(activity);
			
			// 将主要界面显示部分添加至列表头部
			productList.addHeaderView(getBasicInfo());
			
			RelativeLayout footer = new RelativeLayout(activity);
			// Bottom spacer item, 10 units tall, below the last product.
			AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams((int) (933.0f * scale_w), (int) (10.0f * scale_h));
			footer.setLayoutParams(footerLp);
			productList.addFooterView(footer);
			
			// 充值商品数据适配器
			productAdapter = new ProductItemAdapter(activity, this.handler, items, this.isLandscape, this.scale_w, this.scale_h);
			productList.setAdapter(productAdapter);
			productList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
			// Divider is 5 units in the current orientation's scale, the same rule the history
			// list uses.
			productList.setDividerHeight((int) (isLandscape ? activity.getHeightScale() * 5 : activity.getWidthScale() * 5));
			
			productList.setCacheColorHint(Color.TRANSPARENT);
			productList.setVerticalScrollBarEnabled(false);
			productList.setHorizontalScrollBarEnabled(false);
			contentLayout.addView(productList, productListParams);
		}
	}
		
	/**
	 * ------------------------------------------------------------------
	 * 显示HTTP Request Error时的门面
	 * ------------------------------------------------------------------
	 */
	private void showRetryView()
	{
		
		// The first failure builds the retry screen and caches it; later failures re-attach the
		// cached view.
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		
		if (retryView != null) {
			contentLayout.addView(retryView, retryViewParams);
		} else {
			int noHistoryViewLogoWidthHeight = 0;
			if (isLandscape) {
				// 如果是横屏的时候，图标的宽高由高缩放率决定
				noHistoryViewLogoWidthHeight = (int) (100 * this.scale_h);
			} else {
				// 如果是竖屏的时候，图标的宽高由宽缩放率决定
				noHistoryViewLogoWidthHeight = (int) (100 * this.scale_w);
			}
			
			int noHistoryViewWidth = this.width;
			int noHistoryViewHeight = 0;
			if (isLandscape) {
				noHistoryViewHeight = (int) (270.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
			} else {
				noHistoryViewHeight = (int) (468.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
			}
						
			int noHistoryViewTextSize = 0;
			if (isLandscape) {
				noHistoryViewTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * this.scale_h);
			} else {
				noHistoryViewTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * this.scale_w);
			}
					
			int noHistoryViewPadding = 0;
			if (isLandscape) {
				noHistoryViewPadding = (int) (40 * this.scale_h);
			} else {
				noHistoryViewPadding = (int) (40 * this.scale_w);
			}
				
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(this.width, this.height);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;
			
			ImageView logo = new ImageView(activity);
			Integer[] ids = new Integer[]
			{
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed")
			};
			StatefulView	sv = new StatefulView(activity);
			Drawable	sd = sv.setbg(ids, noHistoryViewLogoWidthHeight, noHistoryViewLogoWidthHeight);
			logo.setBackgroundDrawable(sd);
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(noHistoryViewLogoWidthHeight, noHistoryViewLogoWidthHeight);
			// Centres the logo horizontally; its top margin equals the text area's height, so the
			// message above it ends exactly where the logo begins.
			logoParams.leftMargin = (int) ((this.width - noHistoryViewLogoWidthHeight) / 2.0f);
			if (isLandscape) {
				logoParams.topMargin = (int) (270.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
			} else {
				logoParams.topMargin = (int) (468.0f * scale_h - noHistoryViewLogoWidthHeight / 2);
			}
			retryView.addView(logo, logoParams);
			
			TextView noHistoryTextView = new TextView(activity);
			noHistoryTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
			noHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noHistoryViewTextSize);
			noHistoryTextView.setTextColor(UIUtils.TEXT_COLOR);
			noHistoryTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);	
			noHistoryTextView.setPadding(noHistoryViewPadding, 0, noHistoryViewPadding, noHistoryViewPadding);
			RelativeLayout.LayoutParams noHistoryTextViewParams = new RelativeLayout.LayoutParams(noHistoryViewWidth, noHistoryViewHeight);
			noHistoryTextViewParams.leftMargin = 0;
			noHistoryTextViewParams.topMargin = 0;
			retryView.addView(noHistoryTextView, noHistoryTextViewParams);
			
			this.contentLayout.removeAllViews();
			this.contentLayout.addView(retryView, retryViewParams);
			
			logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					// Tapping the logo re-sends the request from models.size(); the retry screen
					// stays until a response handler replaces contentLayout's contents.
					getProductList(models.size(), 10);
				}
			});
		}
	}

	/**
	 * ---------------------------------------------------
	 * 创建视图
	 * ---------------------------------------------------
	 */
	public void createView()
	{			
		// Vertical stack: for weak accounts an optional tips banner above the content area,
		// otherwise the content area alone.
		this.frameBound = new LinearLayout(this.activity);
		this.frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams =	
				new RelativeLayout.LayoutParams(this.width, this.height);
		frameBound.setLayoutParams(frameBoundParams);
		
		// 如果当前用户是游客
		if (isWeakAccount) {
			// When the channel hides the dashboard, a weak account gets no tips banner, only the
			// content area.
			if (Channel.dashboardIsHide(activity)) {
				this.contentLayout = new RelativeLayout(this.activity);
				RelativeLayout.LayoutParams contentBoundParams = 
						new RelativeLayout.LayoutParams(this.width, -1);
				// A height of -1 is MATCH_PARENT, so the content area takes the height left below
				// any banner; -2 above is WRAP_CONTENT.
				this.frameBound.addView(contentLayout, contentBoundParams);
			}else{
				// 创建游客提示视图的参数
				RelativeLayout.LayoutParams tipsViewParams = 
						new RelativeLayout.LayoutParams(this.width, -2);
					
				// 创建游客提示视图
				RelativeLayout tipsView = createTipsView();
					
				// 将游客提示视图放入帧绑定Layout中
				frameBound.addView(tipsView, tipsViewParams);
					
				// 设置内容Layout			
				this.contentLayout = new RelativeLayout(this.activity);
				RelativeLayout.LayoutParams contentBoundParams = 
						new RelativeLayout.LayoutParams(this.width, -1);
				this.frameBound.addView(contentLayout, contentBoundParams);
			}
		} else {
			// A full account gets exactly width by height, since no banner shares the frame.
			this.contentLayout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams contentBoundParams = 
					new RelativeLayout.LayoutParams(this.width, this.height);
			this.frameBound.addView(contentLayout, contentBoundParams);
		}
		// Shows data already held, history first. Here items may hold cached products from
		// loadCache while models is normally still empty; with neither, the content area stays
		// blank until a response arrives. The response handlers draw into contentLayout, so this
		// method must have run before one is delivered.
		if (null != models && models.size() != 0) {
			this.showRechargeHistoryView();
		} else if (null != this.items && this.items.size() != 0) {
			this.showProductListView();
		}
	}
		
	/** 
	 * -----------------------------------------------------
	 *      获取帧布局
	 * @return LinearLayout
	 * -----------------------------------------------------
	 */
	public LinearLayout getFrameBound()
	{
		// Null until createView has run.
		return frameBound;
	}
		
	/**
	 * --------------------------------------------------
	 * 获取充值商品列表, 并且根据响应的code码做出处理
	 * --------------------------------------------------
	 */
	public void getProductList(int start, int num)
	{	
		// start and num are the paging offset and count; every caller passes models.size() and 10,
		// which gives offset 0 while no history is held.
		ProductRequestModel model = new ProductRequestModel();
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());
		
		// user_id and login_token come from preferences and default to empty strings when absent.
		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String loginToken = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(userId);
		model.setToken(loginToken);
		model.setStart(start);
		model.setNum(num);
		
		
		// During a page load the footer spinner is the progress indicator, so the dialog is not
		// shown.
		if (!isLoadingMore) {
			handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		}
		
		KLog.d(TAG, model.getPath());
		// The request goes on the shared queue, bound to the application context of the root
		// activity.
		RequestQueue mQueue = SharedRequestQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{				
				// optInt yields 0 when error is missing.
				int errorCode = response.optInt("error");
				// Codes 1 to 19 show the server's msg and log the user out when the dialog's
				// callback fires. Code 0, codes of 20 and above and negative codes fall through,
				// where both parsers reject any nonzero code and the failure handler runs.
				if (errorCode > 0 && errorCode < 20) {
					if (!isLoadingMore) {
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
					}
					
					// Show Error Message
					String message = response.optString("msg");
					CommonDialog.onErrorCodeWithCallback(activity, message, new CommonDialog.CommonDialogCallback()
					{
						@Override
						public void callback()
						{
							// 错误码在1到19之间时，退出至登陆界面
							LoginController.getInstance().logout(activity, handler);
						}
					}, false);
				} else {
					KLog.d(TAG, response.toString());
					
					// An unchanged product reply needs no redraw, because createView already
					// showed the cached copy, so only the dialog is hidden.
					if (localProductResponse.equals(response.toString())) {
						if (!isLoadingMore) {
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						}
					} else {
						// Without charge_mode the reply cannot be routed and is handled as a
						// failure. Only modes 0 and 1 are handled below.
						if (!response.has("charge_mode")) {
							dispatchProductRequestError();
							return;
						}
						
						int charge_mode = response.optInt("charge_mode");
						// Mode 0 is the product list. A parsed list is cached under the request
						// path for loadCache, then copied into items in place so productAdapter
						// keeps the same list.
						if (charge_mode == 0) {
							List<ProductItemModel> list = parseProductResponse(response);
							
							if (null != list) {
								PreferenceUtils.saveString(activity, new ProductRequestModel().getPath(), response.toString());
								localProductResponse = response.toString();
								handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								
								items.clear();
								items.addAll(list);
								
								showProductListView();
							} else {
								dispatchProductRequestError();
							}
						} else if (charge_mode == 1) {
							// 跳转至充值历史记录界面
							TreeMap<Long, RechargeHistoryModel> tmpModels = parseHistoryResponse(response);
							
							// Mode 1 is a history page. The dialog is hidden here only for a valid
							// page outside a page load; on a null result endLoadMore clears
							// isLoadingMore first, so dispatchProductRequestError then hides it.
							if (!isLoadingMore && tmpModels != null) {
								handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
							}
							
							if (tmpModels == null) {
								endLoadMore();
								dispatchProductRequestError();
							} else {
								// For a next page, an empty result clears hasMoreHistory so
								// onScroll stops requesting, and new rows are merged into the
								// shared TreeMap, which keeps them in descending order id.
								if (isLoadingMore) {
									hasMoreHistory = tmpModels.size() > 0;
									endLoadMore();
									if (tmpModels.size() > 0) {
										models.putAll(tmpModels);
										showRechargeHistoryView();
									}
								} else {
									// For the first page, zero rows replaces the content with the
									// no-history message.
									if (tmpModels.size() == 0) {
										String message = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_history");
										showNoHistoryView(message);
									} else {	
										models.putAll(tmpModels);
										showRechargeHistoryView();
									}
								}
							}
						}
					}
				}
			}
		};
		
		// No extra headers are sent; all parameters travel in the URL built by model.toUrl().
		HashMap<String, String> headers = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), headers, listener, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError e)
			{		
				// The failure handler runs while isLoadingMore is still set, so a failed page load
				// skips the dialog hide and, with history rows on screen, offers the retry dialog;
				// endLoadMore then restores the footer.
				dispatchProductRequestError();
				e.printStackTrace();
				endLoadMore();
			}
		});
		mQueue.add(request);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
										   int visibleItemCount, int totalItemCount)
	{			
		// totalItemCount includes the spacer header and footer. When every item fits on screen
		// there is nothing further to scroll to, and the load flag is cleared.
		if (visibleItemCount == totalItemCount) {
			isLoadingMore = false;
		} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// Reached when the last item is visible: with a header, 10 rows and a footer (12
			// items), firstVisibleItem 5 plus visibleItemCount 7 reaches 12 and requests the next
			// 10 rows from offset 10.
			if (totalItemCount != 0 && !isLoadingMore && hasMoreHistory) {
				if (!isLoadingMore) {
					isLoadingMore = true;
					// Swapping footers before the request shows the spinner at the end of the
					// list; endLoadMore reverses the swap.
					rechargeList.removeFooterView(normalFooterView);
					rechargeList.addFooterView(loadMoreFooterView);
					loadingIcon.show();
					getProductList(models.size(), 10);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
		
	/** 
	 * -----------------------------------------------------------------
	 *       从线上获取用户头像文件, 并显示在用户头像框内
	 * -----------------------------------------------------------------
	 */
	public void setAvatar()
	{ 
		// Called from getBasicInfo right after avatar is created; before that it does nothing.
		if (avatar != null) {	
			// 用户头像的长宽
			int avatarWidth = (int) (69 * scale_h);
			int avatarHeight = (int) (69 * scale_h);
			
			// 加载用户头像
			String thumb = PreferenceUtils.loadString(activity, "thumb", "");
			// Placeholder chosen from the thumb URL. "_female" has f after the underscore, so it
			// never matches the "_male" test and each test catches only its own case.
			String nanResourceName = "k9_avatar_na_pic";
			
			if (!TextUtils.isEmpty(thumb)) {
				if (thumb.contains("_male")) {
					nanResourceName = "k9_avatar_male_pic";
				} else if (thumb.contains("_female")) {
					nanResourceName = "k9_avatar_female_pic";
				} else {
					nanResourceName = "k9_avatar_na_pic";
				}
			}
			
			if (!TextUtils.isEmpty(thumb)) {			
				// The same placeholder is used while loading and on error.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(	
										 avatar, 
										 KNPlatformResource.getInstance().getDrawableResourceId(activity, nanResourceName),
										 KNPlatformResource.getInstance().getDrawableResourceId(activity, nanResourceName));
				
				// A new ImageLoader per call, on the shared request queue and backed by
				// LruImageCache.getInstance(), so a bitmap already cached can be shown without a
				// network fetch.
				ImageLoader imageLoader = new ImageLoader(SharedRequestQueue.get(activity), LruImageCache.getInstance());
				imageLoader.get(thumb, listener, avatarWidth, avatarHeight);
			} else {
				avatar.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, nanResourceName));
			}
		}
	}
	
	/**
	 * -------------------------------------------
	 *           加载用户充值历史视图
	 * -------------------------------------------
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	public void showRechargeHistoryView() {
		// Same reuse pattern as showProductListView: the first call builds the list, footers and
		// spinner; later calls re-attach historyView and notify the adapter that shares models.
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		
		if (historyView != null) {
			contentLayout.addView(historyView, historyParams);
			if (null != models && models.size() != 0) {
				rechargeAdapter.notifyDataSetChanged();
			}
		} else {
			// 当前帧布局的列表视图
			int listViewParentWidth = 0;
			// Landscape list spans the width less 40 units and portrait a fixed 600 units; the
			// height is a fixed 640 or 1036 units.
			if (this.isLandscape) {
				listViewParentWidth = (int) (width - 40.0f * scale_w);
			} else {
				listViewParentWidth = (int) (600 * scale_w);
			}
			int listViewParentHeight = 0;
			if (this.isLandscape) {
				listViewParentHeight = (int) (640 * scale_h);
			} else {
				listViewParentHeight = (int) (1036 * scale_h);
			}
						
			// 当前帧布局的主视图
			historyView = new RelativeLayout(activity);
			historyParams = new RelativeLayout.LayoutParams(width, height);
			historyParams.topMargin = 0;
			historyParams.leftMargin = 0;
			
			RelativeLayout.LayoutParams contentListBoundParams = new RelativeLayout.LayoutParams(listViewParentWidth, listViewParentHeight);
			contentListBoundParams.topMargin = 0;
			contentListBoundParams.leftMargin = (int) (20 * scale_h);
			
			// 用户收支明细列表
			rechargeList = new ListView(activity);
			// Only this list reports scrolling to this class, so onScroll always finds
			// rechargeList, both footers and loadingIcon already built.
			rechargeList.setOnScrollListener(this);
			
			// 添加列表头
			RelativeLayout headerView = new RelativeLayout(activity);
			int headerParams = 0;
			if (isLandscape) {
				headerParams = (int) (1096 * this.scale_w);
			} else {
				headerParams = (int) (600 * this.scale_w);
			}
			AbsListView.LayoutParams headerViewLp = new AbsListView.LayoutParams(headerParams, (int) (20 * scale_h));
			headerView.setLayoutParams(headerViewLp);
			// The 20-unit spacer header occupies list position 0, shifting every row position by
			// one.
			rechargeList.addHeaderView(headerView);
			
			// 添加普通列表底部
			normalFooterView = new RelativeLayout(activity);
			int normalFooterParams = 0;
			if (isLandscape) {
				normalFooterParams = (int) (1096 * this.scale_w);
			} else {
				normalFooterParams = (int) (600 * this.scale_w);
			}
			AbsListView.LayoutParams normalFooterViewLp = new AbsListView.LayoutParams(normalFooterParams, (int) (20 * scale_h));
			normalFooterView.setLayoutParams(normalFooterViewLp);
			// normalFooterView is attached by default; onScroll swaps it for loadMoreFooterView
			// during a page load.
			rechargeList.addFooterView(normalFooterView);
			
			// 用户收支数据适配器
			rechargeAdapter = new RechargeHistoryAdapter(activity, handler, models, this.isLandscape);
			rechargeList.setAdapter(rechargeAdapter);
			rechargeList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
			rechargeList.setDividerHeight((int) (isLandscape ? activity.getHeightScale() * 5 : activity.getWidthScale() * 5));
			rechargeList.setBackground(new ColorDrawable(UIUtils.CN_BG_WHITE));
			rechargeList.setCacheColorHint(-1);
			rechargeList.setVerticalScrollBarEnabled(false);
			rechargeList.setHorizontalScrollBarEnabled(false);
			
			// 创建加载更多底部
			loadMoreFooterView = new RelativeLayout(activity);
			AbsListView.LayoutParams footViewLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			loadMoreFooterView.setLayoutParams(footViewLp);
			RelativeLayout.LayoutParams progressBoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The spinner footer is built now but attached only while a page is loading.
			loadingIcon = new CustomProgressBar(activity, (int) (60 * scale_h));
			loadMoreFooterView.addView(loadingIcon.getProgressBar(), progressBoundParams);
			
			historyView.addView(rechargeList, contentListBoundParams);
			contentLayout.addView(historyView, historyParams);
		}
	}
	
	/**
	 * Same formatting as the balance label in getBasicInfo, applied to the existing coinNumber,
	 * which must already exist; parseProductResponse checks for it before calling.
	 */
	public void updateBalance(long newBalance) {
        if (newBalance > 0) {
			String coinNumberText = KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_prefix") 
									+ newBalance 
									+ KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumberText);
			sp.setSpan(	new ForegroundColorSpan(UIUtils.BG_GREEN), 
							coinNumberText.indexOf(String.valueOf(newBalance)), 
							coinNumberText.indexOf(String.valueOf(newBalance)) + String.valueOf(newBalance).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else if (newBalance == 1) {
			String coinNumberText = KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_prefix") 
					+ newBalance 
					+ KNPlatformResource.getInstance().getString(activity, "k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumberText);
			sp.setSpan(	new ForegroundColorSpan(UIUtils.BG_GREEN), 
						coinNumberText.indexOf(String.valueOf(newBalance)), 
						coinNumberText.indexOf(String.valueOf(newBalance)) + String.valueOf(newBalance).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else {
			String tmpStr = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_coin_text");
			coinNumber.setText(tmpStr);
		}
	}
}
