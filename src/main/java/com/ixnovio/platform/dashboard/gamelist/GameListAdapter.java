/*
 * Fills the game list: each row is built in code and shows an icon, the name, a player count and a
 * progress button. The button has two roles. If some activity answers the action "com.ixnovio.k"
 * plus the app id, the button launches it. Otherwise it starts, pauses, resumes or installs a
 * download, matched to the row by URL through the shared DownloadManager. Row views are reused
 * through a tagged view holder. The download callbacks keep that holder as their user tag, so
 * progress events redraw whichever row currently holds it. Clicking a row opens the game's detail
 * view.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadInfo;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadManager;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadProgressButton;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadService;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.http.NetworkHelper;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面游戏项适配器
 *
 */
public class GameListAdapter extends ArrayAdapter<GameListModel> {
	private static final String PATH = "com.ixnovio.platform/download/";
	private static final String TAG = "CNGameListAdapter";
	
	/**
	 * Views of one row, kept as the row's tag for reuse. downloadInfo and runButton are replaced
	 * on every getView, so they always belong to the item last bound.
	 */
	public class DownloadItemViewHolder {
		public NetworkImageView gameIcon = null;
		// 游戏名称
		public TextView appName = null;
		public TextView players;
		TextView timeButton = null;
		// 下载和运行按钮
		RelativeLayout runContainer = null;

		ImageLoader loader = null;

		public DownloadInfo downloadInfo = null;

		public DownloadProgressButton runButton = null;

		/**
		 * Maps the download state to the button: WAITING and CANCELLED set isStop, while STARTED,
		 * LOADING and SUCCESS clear it, and FAILURE leaves the button unchanged. Progress is the
		 * long product progress*100/fileLength cast to int, so 512 of 2048 bytes gives 25. A zero
		 * file length shows 0 instead of dividing by zero.
		 */
		private void refresh() {
			long fileLength = downloadInfo.getFileLength();
			long progress = downloadInfo.getProgress();

			HttpHandler.State state = downloadInfo.getState();
			KLog.e("test", "refreshState:"+state );
			switch (state) {
			case WAITING:
				runButton.isStop = true;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength)
						: 0);
				break;
			case STARTED:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength)
						: 0);
				break;
			case LOADING:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength)
						: 0);
				break;
			case CANCELLED:
				runButton.isStop = true;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength)
						: 0);
				break;
			case SUCCESS:
				runButton.isStop = false;
				runButton.setProgress(fileLength != 0 ? (int) (progress * 100 / fileLength)
						: 0);
				break;
			case FAILURE:
				break;
			default:
				break;
			}
		}

		/**
		 * Both references are stored even when null, but the redraw runs only when both are
		 * present, because refresh reads both.
		 */
		public void update(DownloadInfo downloadInfo,
				DownloadProgressButton runButton) {
			this.runButton = runButton;
			this.downloadInfo = downloadInfo;
			if ((this.runButton != null) && (this.downloadInfo != null)) {
				refresh();
			}
		}
	}

	/**
	 * The callback reaches a row through its user tag, which getView sets to that row's holder.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		/**
		 * Redraws the holder with whatever download record and button it holds now, so a recycled
		 * holder shows its current item.
		 */
		private void refreshListItem() {
			if (userTag == null)
				return;
			DownloadItemViewHolder holder = (DownloadItemViewHolder) userTag;
			if (holder != null) {
				holder.update(holder.downloadInfo,
						holder.runButton);
			}
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			KLog.e("test", "onLoading()");
			refreshListItem();
		}

		@Override
		public void onStart() {
			KLog.e("test", "onStart()");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			KLog.e("test", "onSuccess()");
			if (userTag == null)
				return;
			DownloadItemViewHolder holder = (DownloadItemViewHolder) userTag;
			if (holder != null) {
				Context context = getContext();
				File myFile = responseInfo.result;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(myFile),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	private boolean isLandscape;
	private boolean isDownload;
	/**
	 * percentage is the last value written by a fresh download's onLoading, and it is shared by
	 * every row.
	 */
	private boolean isPaused = true;
	private int percentage = 0;

	/**
	 * Holder of the row most recently bound; getView resets it at the start and then sets it to a
	 * new or reused holder.
	 */
	private DownloadItemViewHolder holder;

	/**
	 * Content size read once from the activity at construction; every row is laid out from width_.
	 */
	private int width_;
	private int height_;
	/**
	 * Factors applied to design-pixel constants; with scale_w 0.5, the 190 button width becomes 95
	 * px.
	 */
	private float scale_w;
	private float scale_h;

	private Handler handler;

	private ImageLoader loader;

	private DownloadManager downloadManager;

	private List<DownloadInfo> downloadInfoList;

	private KNPlatformDashboardActivity activity;

	public GameListAdapter(KNPlatformDashboardActivity activity, Handler handler,
			List<GameListModel> list, boolean isLandscape, float scale_Width,
			float scale_Height) {
		super(activity, 0, list);

		this.activity = activity;
		this.handler = handler;
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();

		this.scale_w = scale_Width;
		this.scale_h = scale_Height;
		this.isLandscape = isLandscape;

		// The image loader uses the shared request queue and the LRU cache, so icons are cached
		// across rows and adapters.
		this.loader = new ImageLoader(SharedRequestQueue.get(activity), LruImageCache.getInstance());

		downloadManager = DownloadService.getDownloadManager(activity);
		downloadInfoList = downloadManager.getDownloadInfoList();

		this.notifyDataSetChanged();
	}

	/**
	 * Maps a download URL to its app id and is refilled on each getView; a repeated URL keeps the
	 * last app id.
	 */
	private HashMap<String, String> appIdMap = new HashMap<String, String>();
	/**
	 * Reloads the manager's list on each call and scans all entries, keeping the last one whose
	 * URL matches, so with duplicates the later entry wins. A null URL gives null.
	 */
	private DownloadInfo initDownloadInfo(String downloadUrl) {
		downloadInfoList = downloadManager.getDownloadInfoList();
		DownloadInfo info = null;
		if (downloadUrl != null) {
			for (int i = 0; i < downloadInfoList.size(); i++) {
				info = downloadUrl.equals(downloadInfoList.get(i)
						.getDownloadUrl()) ? downloadInfoList.get(i) : info;
			}
		}
		return info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameListModel model = getItem(position);
		holder = null;

		final DownloadInfo info = initDownloadInfo(model.getDownloadUrl());

		// Row height in pixels. The button is centred in it: at scale 1 the top margin is (158 -
		// 59) / 2 = 49.5, truncated to 49.
		final int contentHeight = (int) (158f * scale_h);

		int timerWidth = (int) (190f * scale_w);
		// Both button sizes scale by the width factor, so the button keeps its aspect ratio.
		int timerHeight = (int) (59f * scale_w);

		appIdMap.put(model.getDownloadUrl(), model.getAppId());

		RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
				timerWidth, timerHeight);
		params_button.leftMargin = (int) (30f * scale_w);
		params_button.topMargin = (int) ((contentHeight - timerHeight) / 2.0f);

		// A fresh button is made even for recycled rows, so the listener, progress and flags of
		// the previous item do not carry over.
		final DownloadProgressButton runButton = new DownloadProgressButton(
				activity, null, android.R.attr.progressBarStyleHorizontal);
		runButton.setHorizontalScrollBarEnabled(true);
		runButton.width = timerWidth;
		runButton.height = timerHeight;
		// Integer division: a height of 59 gives a text size of 29.
		runButton.textSize = timerHeight / 2;
		runButton.setIndeterminate(false);

		runButton.setActivity(activity);
		runButton.setProgressDrawable(KNPlatformResource.getInstance()
				.getDrawable(activity, "k9_download_progressbar"));
		runButton.setIndeterminateDrawable(activity.getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		runButton.setMinimumHeight(20);
		runButton.setLayoutParams(params_button);
		// 布局
		if (convertView == null
				|| !(convertView.getTag() instanceof DownloadItemViewHolder)) {
			holder = new DownloadItemViewHolder();

			// 40 scaled pixels are taken off the width, and the container is shifted right by 20,
			// leaving an even margin on both sides.
			int maxWidth = width_ - (int) (40f * scale_w);
			int containerH = (int) (158f * scale_h);

			final int iconWidth = (int) (120f * scale_h);
			final int iconHeight = (int) (120f * scale_h);

			final int iconContainerWidth = (int) (40f * scale_w + iconWidth);
			final int iconContainerHeight = (int) (158f * scale_h);

			final int timerContainerWidth = (int) (250f * scale_w);

			// The name column gets what is left. At scale 1 with width_ 720 this is 680 - 250 -
			// (40 + 120) = 270 px.
			final int btnWidth = maxWidth - timerContainerWidth
					- iconContainerWidth;
			final int btnHeight = (int) (158f * scale_h);

			final int appNameSize = (int) (30f * scale_h);
			final int timeButtonTextSize = (int) (24f * scale_h);

			holder.loader = loader;

			RelativeLayout itemLayout = new RelativeLayout(this.getContext());
			convertView = itemLayout;
			convertView.setLayoutParams(new AbsListView.LayoutParams(width_,
					containerH));
			convertView.setBackgroundColor(UIUtils.CN_BG_WHITE);

			RelativeLayout.LayoutParams params_content = new RelativeLayout.LayoutParams(
					maxWidth, containerH);
			params_content.leftMargin = (int) (20f * scale_w);
			params_content.topMargin = 0;

			LinearLayout contentContainer = new LinearLayout(getContext());
			contentContainer.setOrientation(LinearLayout.HORIZONTAL);
			// The corner radius follows the axis that matches the orientation.
			float radius = isLandscape ? 5f * scale_h
					: 5f * scale_w;
			contentContainer.setBackgroundDrawable(UIUtils
					.getRoundCornerBackground(true, true, true, true, radius,
							UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));

			CornerImageView gameIcon = new CornerImageView(getContext(), 28f
					* scale_h);
			RelativeLayout iconContainer = new RelativeLayout(getContext());
			iconContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					iconContainerWidth, iconContainerHeight));
			iconContainer.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams params_gameicon = new RelativeLayout.LayoutParams(
					iconWidth, iconHeight);
			params_gameicon.leftMargin = (int) (20f * scale_w);
			params_gameicon.topMargin = (int) ((containerH - iconHeight) / 2.0f);
			iconContainer.addView(gameIcon, params_gameicon);

			holder.gameIcon = gameIcon;

			// 第二列
			LinearLayout contentLayout = new LinearLayout(getContext());
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
					btnWidth, btnHeight));
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams params_appName = new LinearLayout.LayoutParams(
					btnWidth, (int) (btnHeight / 2.0f));
			TextView appName = new TextView(getContext());
			appName.setLayoutParams(params_appName);
			appName.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			appName.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameSize);
			appName.setBackgroundColor(Color.TRANSPARENT);
			holder.appName = appName;
			contentLayout.addView(appName);

			LinearLayout.LayoutParams params_timeButton = new LinearLayout.LayoutParams(
					btnWidth, (int) (btnHeight / 2.0));
			TextView timeButton = new TextView(getContext());
			timeButton.setLayoutParams(params_timeButton);
			timeButton.setGravity(Gravity.LEFT | Gravity.TOP);
			timeButton.setBackgroundColor(Color.TRANSPARENT);
			timeButton.setTextColor(UIUtils.TEXT_COLOR);
			timeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeButtonTextSize);
			holder.timeButton = timeButton;
			contentLayout.addView(timeButton);

			// 第三列

			RelativeLayout.LayoutParams params_container = new RelativeLayout.LayoutParams(
					timerContainerWidth, contentHeight);
			RelativeLayout runContainer = new RelativeLayout(getContext());
			runContainer.setLayoutParams(params_container);

			holder.runButton = runButton;
			runContainer.addView(holder.runButton, params_button);
			holder.runContainer = runContainer;
			contentContainer.addView(iconContainer);
			contentContainer.addView(contentLayout);
			contentContainer.addView(runContainer);
			itemLayout.addView(contentContainer, params_content);
			// Tagging the row with its holder lets the else branch reuse it.
			convertView.setTag(holder);
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			// Clears the stale record and swaps the old button for the fresh one, placed with the
			// same layout.
			holder.downloadInfo = null;
			holder.runContainer.removeAllViews();
			holder.runButton = runButton;
			holder.runContainer.addView(holder.runButton, params_button);
		}
		// 设置数据项
		holder.gameIcon
				.setDefaultImageResId(KNPlatformResource.getInstance()
						.getDrawableResourceId(getContext(),
								"k9_game_list_default_icon"));
		holder.gameIcon.setErrorImageResId(KNPlatformResource.getInstance()
				.getDrawableResourceId(getContext(), "k9_game_list_default_icon"));
		
		holder.gameIcon.setImageUrl(model.getUrl(), holder.loader);
		
		holder.runContainer.setTag("url:" + model.getDownloadUrl());
		holder.appName.setText(model.getAppName());
		// If any activity resolves this action, the game counts as installed and the button
		// launches it instead of downloading.
		final Intent intent = new Intent();
		intent.setAction("com.ixnovio.k" + model.getAppId());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		PackageManager manager = getContext().getPackageManager();
		List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);

		// For an existing download, a manager callback gets a new DownloadRequestCallBack as its
		// base, and the callback's user tag points at this holder, so later progress redraws this
		// row. update then draws the current state.
		if (info != null) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					managerCallBack
							.setBaseCallBack(new DownloadRequestCallBack());
				}
				callBack.setUserTag(holder);
			}
			holder.update(info, holder.runButton);
		}
		// An installed game shows a full button marked finished. Launch failures show a toast
		// instead of crashing.
		if (infoList.size() > 0) {
			runButton.isInstallFinish = true;
			runButton.setProgress(100);
			runButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getContext();
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								context,
								KNPlatformResource.getInstance()
										.getString(context,
												"k9_gamelist_failed_to_start_activity"),
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
		} else {
			runButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The record is looked up again at click time because a download may have been
					// added after the row was bound.
					DownloadInfo downloadInfo = initDownloadInfo(model.getDownloadUrl());
					
					if (downloadInfo == null) {
						KLog.e(TAG, "null download info");
						String fileName = NetworkHelper.getFileNameFromUrl(model.getDownloadUrl(), ".apk");
						String target = "/sdcard/com.ixnovio.platform/download/cn/"
								+ File.separator + fileName;
						// The target directory is created if missing before the download is added.
						File parent = new File("/sdcard/com.ixnovio.platform/download/cn/");
						if(!parent.exists()) {
							parent.mkdirs();
						}

						try {
							// Progress from this callback is written straight to this button. For
							// example, 3 of 12 MB gives 25, and an unknown total of 0 gives 0.
							downloadManager.addNewDownload(model.getDownloadUrl(), fileName, "/sdcard/com.ixnovio.platform/download/cn/"
									+ fileName, true, false,
									new RequestCallBack<File>(parent) {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											KLog.e("test", "download fail:"+msg +";error:"+error);
										}

										@Override
										public void onLoading(long total,
												long current,
												boolean isUploading) {
											percentage = total > 0 ? (int) (current * 100 / total) : 0;
											runButton.setProgress(percentage);
											super.onLoading(total, current,
													isUploading);
										}

										@Override
										public void onSuccess(
												ResponseInfo responseInfo) {
											KLog.d("test", "download success");
										}
									});
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						HttpHandler.State state = downloadInfo.getState();
						KLog.e("test", "clickState:"+state);
						switch (state) {
						case WAITING: // 等待中...
						case STARTED: // 已下载的初始状态
						case LOADING: // 正在下载的状态
							// A running download is stopped; the list refresh happens only if the
							// stop does not throw.
							try {
								downloadManager.stopDownload(downloadInfo);
								GameListAdapter.this.notifyDataSetChanged();
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							break;
						case FAILURE: // "重新下载"
						case CANCELLED: // 下载暂停时，状态将转换为这个状态
							// A failed or paused download resumes with a row callback; the list
							// refreshes even if the resume throws.
							try {
								downloadManager.resumeDownload(downloadInfo,
										new DownloadRequestCallBack());
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							GameListAdapter.this.notifyDataSetChanged();
							break;
						case SUCCESS: // 下载结束时的转态
							runButton.setProgress(100);

							Context context = GameListAdapter.this.getContext();
							// The APK path is rebuilt from the URL and the fixed directory instead
							// of read from the download record.
							String fileName = NetworkHelper.getFileNameFromUrl(model.getDownloadUrl(), ".apk");
							File file = new File("/sdcard/com.ixnovio.platform/download/cn/"
									+ File.separator + fileName);
							Intent intent1 = new Intent(
									Intent.ACTION_VIEW);
							intent1.setDataAndType(
									Uri.fromFile(file),
									"application/vnd.android.package-archive");
							context.startActivity(intent1);
							break;
						default:
							break;
						}
					}
				}
			});
		}
		// The player count is followed by a localized suffix.
		holder.timeButton.setText(model.getUser_num()
				+ KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_players"));
		// A row tap logs an analytics event, builds the detail view for this app id with the
		// adapter's handler, and forwards the activity to it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KLog.d(TAG, "appid: " + model.getAppId() + "===="
						+ model.getAppName());
				LYPlatformAnalytics.onEvent(activity,
						"gamelist_item_click", null);
				String appId = model.getAppId();
				GameDetailView detail = new GameDetailView(activity,
						handler, appId);
				detail.createView();
				activity.forward(detail.getFrameBound());
			}
		});
		return convertView;
	}
}
