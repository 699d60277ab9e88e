package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomServiceView {
	private static final String TAG = "CustomServiceView";
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private long csNum;
	private CsChatView support;
	private WebView faq;
	private RelativeLayout.LayoutParams progressParams;
	private TextView faqTab;
	private ProgressBar mProgressBar;
	private boolean isLandscape;
	private RelativeLayout container;
	private RelativeLayout frameBound;
	private RelativeLayout supportTab;
	private RelativeLayout badge;
	private TextView supportTabText;
	private RelativeLayout.LayoutParams contentParams;

	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;

	public CustomServiceView(KNPlatformDashboardActivity activity,
			Handler handler, long csNum) {
		this.activity = activity;
		this.handler = handler;
		this.csNum = csNum;
		KLog.d(TAG, "csnum: " + this.csNum);
		this.isLandscape = this.activity.isLandscape();

		width_ = this.activity.getContentWidth();
		height_ = this.activity.getContentHeight();
		scale_w = this.activity.getWidthScale();
		scale_h = this.activity.getHeightScale();
	}

	private void setToFaq() {
		KLog.d(TAG, "tab to faq");
		activity.getBackView().setVisibility(0);
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
		faqTab.setBackgroundColor(UIUtils.FAQ_BG_COLOR);
		faqTab.setTextColor(UIUtils.FAQ_TEXT_COLOR);
		supportTab.setBackgroundColor(UIUtils.FAQ_BG_PRESSED_COLOR);
		supportTabText.setTextColor(UIUtils.FAQ_TEXT_PRESSED_COLOR);
		if (this.faq == null) {
			CustomServiceModel model = new CustomServiceModel();
			model.setBasicParams();
			model.setUid(VariableManager.getInstance().getUserId());
			model.setToken(VariableManager.getInstance().getToken());

			KLog.d(TAG, model.toUrl());
			mProgressBar = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleHorizontal);
			ViewGroup.LayoutParams pbParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 4);
			mProgressBar.setLayoutParams(pbParams);
			mProgressBar.setMax(100);
			mProgressBar.setBackgroundColor(UIUtils.CN_BG_GRAY);
			mProgressBar.setProgress(0);
			Drawable mProgressDraw = new ClipDrawable(new ColorDrawable(
					UIUtils.TEXT_SOLID_COLOR), Gravity.LEFT,
					ClipDrawable.HORIZONTAL);
			mProgressBar.setProgressDrawable(mProgressDraw);

			faq = new WebView(activity);

			faq.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
			faq.setVerticalScrollbarOverlay(true);
			faq.setHorizontalScrollbarOverlay(true);
			faq.setVerticalScrollBarEnabled(true);
			faq.setHorizontalScrollBarEnabled(false);

			faq.getSettings().setJavaScriptEnabled(true);
			faq.getSettings().setSaveFormData(false);

			WebSettings settings = faq.getSettings();
			settings.setSupportZoom(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			faq.loadUrl(model.toUrl());
			faq.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			faq.setWebChromeClient(new WebChromeClient() {
		        public void onProgressChanged(WebView view, int progress) {
		        	KLog.d(TAG, "progress is " + progress);
		            if (progress >= 100) {
		                progress = 100;
		            }
		            mProgressBar.setProgress(progress);
		            if (progress == 100) {
		            	mProgressBar.setVisibility(View.INVISIBLE);
		            } 
		        }
		    });
		}

		if (faq.getParent() == null) {
			if (support != null && support.getFrameBound().getParent() != null) {
				container.removeView(support.getFrameBound());
			}
			container.addView(mProgressBar, progressParams);
			container.addView(faq, contentParams);
		}

	}

	private void setToSupport() {
		KLog.d(TAG, "tab to support");
		activity.getBackView().setVisibility(0);
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
		badge.setVisibility(View.INVISIBLE);
		faqTab.setBackgroundResource(KNPlatformResource
				.getInstance()
				.getDrawableResourceId(
						activity,
						isLandscape ? "k9_dashboard_cs_faq_pressed"
								: "k9_dashboard_cs_faq_pressed_portrait"));
		supportTab.setBackgroundResource(KNPlatformResource
				.getInstance()
				.getDrawableResourceId(
						activity,
						isLandscape ? "k9_dashboard_cs_support"
								: "k9_dashboard_cs_support_portrait"));
		faqTab.setBackgroundColor(UIUtils.FAQ_BG_PRESSED_COLOR);
		faqTab.setTextColor(UIUtils.FAQ_TEXT_PRESSED_COLOR);
		supportTab.setBackgroundColor(UIUtils.FAQ_BG_COLOR);
		supportTabText.setTextColor(UIUtils.FAQ_TEXT_COLOR);
		if (support == null || support.getFrameBound() == null) {
			support = new CsChatView(activity, handler);
			support.createView();
			support.getFrameBound().setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		}

		if (support.getFrameBound().getParent() == null) {
			if (faq != null && faq.getParent() != null) {
				container.removeView(faq);
				container.removeView(mProgressBar);
			}
			container.addView(support.getFrameBound(), contentParams);
		}
	}

	private void addTabs() {
		activity.getBackView().setVisibility(0);
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
		int mainW = width_ - (int) (40 * scale_w);
		int mainH = height_ - (int) (40 * scale_h);

		int faqShadowW = isLandscape ? (int) (415 * scale_w)
				: (int) (280 * scale_w);
		if (Channel.dashboardIsHide(activity) && isLandscape) {
			faqShadowW = (int) (faqShadowW + 85 * scale_w);
		}
		int tWidth = (int) (62 * scale_h);
		int contentW = width_ - (int) (40 * scale_w);
		int contentH = height_ - (int) (40 * scale_h) - tWidth;
		int prgW = width_ - (int) (40 * scale_w);
		int prgH = (int) (5 * scale_h);

		int badgeWidth = (int) (23 * scale_w);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				mainW, mainH);
		mainLayoutParams.leftMargin = (int) (20 * scale_w);

		if (!Channel.dashboardIsHide(activity)) {
			mainLayoutParams.topMargin = (int) (20 * scale_h);
		} else {
			mainLayoutParams.topMargin = isLandscape ? (int) (70 * scale_h)
					: (int) (20 * scale_h);
		}
		container = new RelativeLayout(activity);

		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		RelativeLayout.LayoutParams faqLayoutParams = new RelativeLayout.LayoutParams(
				faqShadowW, tWidth);
		faqLayoutParams.leftMargin = 0;
		faqLayoutParams.topMargin = 0;

		faqTab = new TextView(activity);
		faqTab.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_cs_faq"));
		faqTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE
				* scale_h);
		faqTab.getPaint().setFakeBoldText(true);
		faqTab.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams supportLayoutParams = new RelativeLayout.LayoutParams(
				faqShadowW, tWidth);
		supportLayoutParams.leftMargin = faqShadowW;
		supportLayoutParams.topMargin = 0;
		supportTab = new RelativeLayout(activity);
		supportTabText = new TextView(activity);
		supportTabText.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_dashboard_cs_support"));
		supportTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		supportTabText.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		supportTab.addView(supportTabText, layoutParams);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				badgeWidth, badgeWidth);
		layoutParams2.leftMargin = isLandscape ? (int) (270 * scale_w)
				: (int) (200 * scale_w);
		layoutParams2.topMargin = (int) (8 * scale_h);

		// Unread message badge: one image per count up to 9, then a "9+" image
		badge = new RelativeLayout(activity);
		if (csNum > 0 && csNum <= 9) {
			badge.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity,
							"k9_dashboard_cs_badge_" + csNum));
		} else if (csNum > 9) {
			badge.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity,
							"k9_dashboard_cs_badge_9more"));
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
		supportTab.addView(badge, layoutParams2);

		if (Channel.dashboardIsHide(activity)) {
			if (!isLandscape) {
				contentParams = new RelativeLayout.LayoutParams(contentW,
						(int) (contentH + 50 * scale_h));
			} else {
				contentParams = new RelativeLayout.LayoutParams(contentW,
						contentH);
			}
		} else {
			contentParams = new RelativeLayout.LayoutParams(contentW, contentH);
		}

		contentParams.leftMargin = 0;
		contentParams.topMargin = tWidth;

		progressParams = new RelativeLayout.LayoutParams(prgW, prgH);
		progressParams.leftMargin = 0;
		progressParams.topMargin = tWidth;

		container.addView(faqTab, faqLayoutParams);
		container.addView(supportTab, supportLayoutParams);

		setToSupport();
		setToFaq();
		faqTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToFaq();
			}
		});
		supportTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToSupport();
			}
		});
		frameBound.addView(container, mainLayoutParams);
	}

	public void createView() {

		this.frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(width_,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.frameBound.setLayoutParams(lpp);
		addTabs();
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
