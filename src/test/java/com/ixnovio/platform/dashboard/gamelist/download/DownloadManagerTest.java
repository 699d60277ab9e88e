/*
 * Checks that a stopped download in DownloadManager survives a new manager instance and then
 * resumes with an HTTP range request. The first manager stops a download partway, a second manager
 * built on the same context reads the kept entry back, and a third one confirms that the final
 * state was stored as well.
 */
package com.ixnovio.platform.dashboard.gamelist.download;

import static com.ixnovio.platform.dashboard.DashboardSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.DashboardRoutes;
import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * A callback that ignores results; the test watches DownloadInfo state instead.
	 */
	private static final RequestCallBack<File> QUIET = new RequestCallBack<File>() {
		public void onSuccess(ResponseInfo<File> responseInfo) {
		}

		public void onFailure(HttpException error, String msg) {
		}
	};

	@Test
	public void stoppedDownloadIsKeptAcrossARestartAndResumesFromWhereItStopped() throws Exception {
		PlatformServer.start();
		Context context = RuntimeEnvironment.getApplication();
		File target = new File(context.getFilesDir(), "game102.apk");
		DownloadManager manager = new DownloadManager(context);
		manager.addNewDownload(DashboardRoutes.gameUrl("102"), target.getName(), target.getPath(), true, false, QUIET);
		DownloadInfo info = manager.getDownloadInfoList().get(0);
		// Waiting for some progress before stopping makes sure part of the file is on disk.
		waitFor(() -> info.getProgress() > 0);
		manager.stopDownload(info);
		waitFor(() -> info.getState() == HttpHandler.State.CANCELLED);
		// The byte count already written is both the resume point and the start of the expected
		// Range header.
		long stoppedAt = target.length();
		assertTrue(stoppedAt > 0 && stoppedAt < DashboardRoutes.GAME_FILE_SIZE);

		// A new manager has no in-memory list, so this entry can only come from what the first
		// manager saved.
		DownloadManager restarted = new DownloadManager(context);
		DownloadInfo kept = restarted.getDownloadInfoList().get(0);
		assertEquals(HttpHandler.State.CANCELLED, kept.getState());
		assertEquals(target.getPath(), kept.getFileSavePath());
		restarted.resumeDownload(kept, QUIET);
		waitFor(() -> kept.getState() == HttpHandler.State.SUCCESS);
		// Resuming must ask for the rest of the file from the stopped length on, for example
		// "bytes=4096-" after 4096 bytes.
		assertEquals("bytes=" + stoppedAt + "-", DashboardRoutes.lastRange());
		assertArrayEquals(DashboardRoutes.gameFile("102"), Files.readAllBytes(target.toPath()));
		assertEquals(HttpHandler.State.SUCCESS, new DownloadManager(context).getDownloadInfoList().get(0).getState());
	}
}
