/*
 * Loads every stored download row into an in-memory list on construction, then starts, resumes and
 * stops downloads through HttpUtils. Each started download gets a ManagerCallBack that copies the
 * handler's state and progress into its DownloadInfo and writes the row on every event before
 * passing the event to the view's callback. save inserts a row when the id is 0 and updates it
 * after, so a DownloadInfo keeps one row for its life. DownloadService builds the single instance
 * and calls stopAllDownload when it ends.
 */
package com.ixnovio.platform.dashboard.gamelist.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of game downloads, runs them through HttpUtils and stores each one's state and
 * progress in a local database, so the list comes back after a restart.
 */
public class DownloadManager {
	private static final String TABLE = "download_info";
	/**
	 * Booleans are stored as INTEGER 1 or 0, and state as the number from
	 * HttpHandler.State.value().
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER, download_url TEXT, file_name TEXT,"
			+ " file_save_path TEXT, progress INTEGER, file_length INTEGER, auto_resume INTEGER, auto_rename INTEGER)";

	private List<DownloadInfo> downloadInfoList;
	private DBHelper db;

	DownloadManager(Context context) {
		db = new DBHelper(context, "kick9_download.db", 0, TABLE, CREATE_SQL);
		downloadInfoList = new ArrayList<DownloadInfo>();
		// Rows are read in id order, so the list keeps the order in which downloads were added.
		Cursor cursor = db.getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(cursor.getLong(cursor.getColumnIndex("id")));
				// The stored state number is turned back into a state here.
				HttpHandler.State state = HttpHandler.State.valueOf(cursor.getInt(cursor.getColumnIndex("state")));
				// a download that was running when the program stopped is stopped now
				if (state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE) {
					// For example, a row saved while loading comes back CANCELLED with no handler,
					// so it must be started again through resumeDownload.
					state = HttpHandler.State.CANCELLED;
				}
				info.setState(state);
				info.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
				info.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				info.setFileSavePath(cursor.getString(cursor.getColumnIndex("file_save_path")));
				info.setProgress(cursor.getLong(cursor.getColumnIndex("progress")));
				info.setFileLength(cursor.getLong(cursor.getColumnIndex("file_length")));
				// Only exactly 1 reads as true.
				info.setAutoResume(cursor.getInt(cursor.getColumnIndex("auto_resume")) == 1);
				info.setAutoRename(cursor.getInt(cursor.getColumnIndex("auto_rename")) == 1);
				downloadInfoList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	public List<DownloadInfo> getDownloadInfoList() {
		// The live list, not a copy; adding and stopping downloads change what it holds.
		return downloadInfoList;
	}

	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) throws DbException {
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		// The download starts before its row exists; autoResume and autoRename go straight to
		// HttpUtils.
		HttpHandler<File> handler = new HttpUtils().download(url, target, autoResume, autoRename,
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The state is copied from the new handler so the first saved row shows it.
		downloadInfo.setState(handler.getState());
		downloadInfoList.add(downloadInfo);
		// The id is still 0 here, so save inserts the row and sets the id.
		save(downloadInfo);
	}

	public void resumeDownload(DownloadInfo downloadInfo, final RequestCallBack<File> callback) throws DbException {
		// Starts a fresh handler for the same URL and path with a new ManagerCallBack; the id
		// stays, so save updates the existing row.
		HttpHandler<File> handler = new HttpUtils().download(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		save(downloadInfo);
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A running handler is cancelled, and its onCancelled callback records the new state; with
		// no handler, or one already cancelled, the state is set here.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
		save(downloadInfo);
	}

	/** Stops every running download, as when the download service ends. */
	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			}
			// A finished download keeps SUCCESS; every other state, FAILURE included, is stored as
			// CANCELLED.
			if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
				downloadInfo.setState(HttpHandler.State.CANCELLED);
			}
			save(downloadInfo);
		}
	}

	/** Writes the download's row, adding it the first time. */
	private void save(DownloadInfo downloadInfo) throws DbException {
		ContentValues values = new ContentValues();
		values.put("state", downloadInfo.getState().value());
		values.put("download_url", downloadInfo.getDownloadUrl());
		values.put("file_name", downloadInfo.getFileName());
		values.put("file_save_path", downloadInfo.getFileSavePath());
		values.put("progress", downloadInfo.getProgress());
		values.put("file_length", downloadInfo.getFileLength());
		values.put("auto_resume", downloadInfo.isAutoResume() ? 1 : 0);
		values.put("auto_rename", downloadInfo.isAutoRename() ? 1 : 0);
		try {
			SQLiteDatabase database = db.getWritableDatabase();
			if (downloadInfo.getId() == 0) {
				// insertOrThrow returns the new row id, so later saves update this row.
				downloadInfo.setId(database.insertOrThrow(TABLE, null, values));
			} else {
				database.update(TABLE, values, "id = ?", new String[] { String.valueOf(downloadInfo.getId()) });
			}
		} catch (RuntimeException e) {
			// SQLite runtime errors reach callers as the checked DbException.
			throw new DbException(e);
		}
	}

	/**
	 * Keeps the download's state and progress up to date and stored, then hands each event to the
	 * callback of the view that shows the download, which a view may replace.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		/**
		 * The view's callback; it may be null, and then events are only stored.
		 */
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			this.downloadInfo = downloadInfo;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The user tag lives on the view's callback, so tag calls are passed to it.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		private void update() {
			// A download loaded from the table has no handler, so its state stays as stored.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				save(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			update();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			update();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Total and current are stored before update so the saved row has the latest progress.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			update();
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			update();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
