/*
 * Holds one download's row of the download_info table plus its running handler. DownloadManager
 * fills it from the table, starts the download, and keeps its state, progress and length updated
 * from the handler's callbacks.
 */
package com.ixnovio.platform.dashboard.gamelist.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One game download: where it comes from and goes to, how far it got and its state. The handler
 * is the running download, null when none runs (for example after a restart).
 */
public class DownloadInfo {
	/**
	 * 0 until the first save inserts the row; from then on save updates the row by this id instead
	 * of inserting.
	 */
	private long id;
	/**
	 * Not stored in the table, so after a restart it is null until resumeDownload starts a new
	 * one.
	 */
	private HttpHandler<File> handler;
	private HttpHandler.State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * Bytes done and total as last reported to onLoading, kept so a stopped download still shows
	 * how far it got.
	 */
	private long progress;
	private long fileLength;
	/**
	 * Both flags are passed unchanged to HttpUtils.download each time the download starts.
	 */
	private boolean autoResume;
	private boolean autoRename;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
