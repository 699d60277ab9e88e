/*
 * Provides a full-screen, non-cancelable dialog that shows one pre-login panel at a time:
 * announcement, web announcement, update, web update or retry. Its size comes from screen scale
 * factors taken once from the activity. Each show method builds its panel once, with the dialog's
 * width and height, and swaps it in through the overridden setContentView. innerHandler is handed
 * to every panel. It turns DISMISS_DIALOG into dismiss() and DO_RETRY into message 6 on the
 * handler given to the constructor.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Dialog
 * 
 * 
 */
public class PreLoginDialog extends Dialog {
	/**
	 * Message codes that the panels send to innerHandler. Other codes are ignored.
	 */
	public static final int DISMISS_DIALOG = 0;
	public static final int DO_RETRY = 1;
	private boolean isLandscape;
	/**
	 * width_ and height_ hold the screen size in pixels. width and height are the dialog panel
	 * size set in onCreate.
	 */
	private int width_, height_, width, height;
	private float scale_w, scale_h;
	private Activity context;
	private RelativeLayout frameBound, content;
	private RelativeLayout.LayoutParams frameBoundParams;
	private AnnounceView announceView;
	private UpdateView updateView;
	private Handler innerHandler;
	private RetryView retryView;
	private UpdateWebView updateWebView;
	private AnnounceWebView announceWebView;

	public PreLoginDialog(final Activity context, final Handler handler) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(
				context, "CommonDialog"));
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		calculateSize(context);
		setCancelable(false);
		this.context = context;
		innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DISMISS_DIALOG:
					dismiss();
					break;
				// DO_RETRY goes back to the outer handler as message 6 instead of being handled
				// here.
				case DO_RETRY:
					handler.sendEmptyMessage(6);
					break;
				default:
					break;
				}
			}
		};
	}

	public void calculateSize(Activity activity) {
		// A zero width_ means the size has not been read yet, so the metrics are read only once
		// per dialog.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = dm.heightPixels < dm.widthPixels;
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			scale_w = isLandscape ? width_ / 1136f : width_ / 640f;
			scale_h = isLandscape ? height_ / 640f : height_ / 1136f;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panel is 750x600 design units in landscape and 600x750 in portrait. A 1920x1080
		// landscape screen gives about 1267x1012 px.
		width = isLandscape ? (int) (scale_w * 750) : (int) (scale_w * 600);
		height = isLandscape ? (int) (scale_h * 600) : (int) (scale_h * 750);
		frameBound = new RelativeLayout(this.context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		// Despite the name, this is true when the activity window is full screen, and then
		// statusBarHeight is 0.
		boolean hasStatusBar = ((this.context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Rect rect = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = hasStatusBar ? 0 : rect.top;
		// With the example above, left = (1920 - 1267) / 2 = 326. top is computed the same way
		// from the decor view's measured height minus statusBarHeight.
		int left = (int) ((width_ - width) / 2f);
		int top = (int) ((context.getWindow().getDecorView()
				.getMeasuredHeight()
				- statusBarHeight - height) / 2f);
		frameBoundParams.leftMargin = left;
		frameBoundParams.topMargin = top;

		// content is centred inside the screen-sized frameBound by the two rules below. Every
		// panel is placed into it.
		content = new RelativeLayout(this.context);
		LayoutParams contentParams = new LayoutParams(width, height);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		frameBound.addView(content, contentParams);

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// A null view keeps the current panel. In every case frameBound is set as the dialog's
		// content at full screen size, so this must run after onCreate has created content.
		if (view != null) {
			content.removeAllViews();
			content.addView(view, params);
		}
		super.setContentView(frameBound, new LayoutParams(width_, height_));
	}

	public void showAnnounceView(boolean showFinishButton, String title,
			String content, boolean isAsynchro) {
		// The panel is built only on the first call. Later calls reuse it, and the arguments
		// passed then are ignored. The same holds for every show method.
		if (announceView == null) {
			announceView = new AnnounceView(context, innerHandler,
					showFinishButton, title, content, width, height);
			announceView.createView(isAsynchro);
		}
		setContentView(announceView.getFrameBound(), announceView.getParams());
	}

	public void showAnnounceWebView(boolean showFinishButton, String url,
			boolean isAsynchro) {
		if (announceWebView == null) {
			announceWebView = new AnnounceWebView(context, innerHandler,
					showFinishButton, url, width, height);
			announceWebView.createView(isAsynchro);
		}
		setContentView(announceWebView.getFrameBound(),
				announceWebView.getParams());
	}

	public void showRetryView() {
		if (retryView == null) {
			retryView = new RetryView(context, innerHandler, width, height);
			retryView.createView();
		}
		setContentView(retryView.getFrameBound(), retryView.getParams());
	}

	public void showUpdateView(boolean isForce, String releastNotes,
			boolean isAsynchro) {
		if (updateView == null) {
			updateView = new UpdateView(context, innerHandler, isForce,
					releastNotes, width, height, isAsynchro);

			updateView.createView(isAsynchro);
		}
		setContentView(updateView.getFrameBound(), updateView.getParams());
	}

	public void showUpdateWebView(boolean isForce, String url,
			boolean isAsynchro) {
		if (updateWebView == null) {
			updateWebView = new UpdateWebView(context, innerHandler, isForce,
					url, width, height);
			updateWebView.createView(isAsynchro);
		}
		setContentView(updateWebView.getFrameBound(),
				updateWebView.getParams());

	}
}
