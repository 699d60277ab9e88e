/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (the library is not served): one
 * download of a URL to a file, run on a worker thread. It sends a Range request to go on from the
 * bytes already in the file when asked to resume, and reports its state changes and progress to
 * its RequestCallBack on the main thread. cancel() stops it between two reads.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return FAILURE;
		}
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void setRequestCallBack(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Stops the download; the bytes already written stay in the file for a later resume. */
	public void cancel() {
		cancelled = true;
		if (state == State.WAITING) {
			state = State.CANCELLED;
			post(new Runnable() {
				public void run() {
					callBack.onCancelled();
				}
			});
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		state = State.STARTED;
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection connection = null;
		try {
			File file = new File(target);
			long start = autoResume && file.exists() ? file.length() : 0;
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int status = connection.getResponseCode();
			// When a resumed download gets status 416, this stub takes the file as already
			// complete and reports it through onSuccess with status 416. xUtils 2 instead sends
			// that case to onFailure as an HttpException carrying 416.
			if (status == 416 && start > 0) {
				// the file is already whole
				finish(file, status);
				return;
			}
			if (status >= 300) {
				fail(new HttpException(status, connection.getResponseMessage()));
				return;
			}
			boolean append = status == 206;
			long current = append ? start : 0;
			long length = connection.getContentLengthLong();
			final long total = length < 0 ? -1 : current + length;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[4096];
				long last = 0;
				int n;
				while (!cancelled && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					current += n;
					state = State.LOADING;
					long now = System.currentTimeMillis();
					if (now - last >= callBack.getRate() || current == total) {
						last = now;
						loading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				state = State.CANCELLED;
				post(new Runnable() {
					public void run() {
						callBack.onCancelled();
					}
				});
				return;
			}
			if (autoRename) {
				file = rename(file, connection.getHeaderField("Content-Disposition"));
			}
			finish(file, status);
		} catch (IOException e) {
			fail(new HttpException(e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void finish(File file, int status) {
		final ResponseInfo<T> info = new ResponseInfo<T>((T) file, status);
		state = State.SUCCESS;
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final HttpException error) {
		state = State.FAILURE;
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** Renames the file to the name the server gave in Content-Disposition, if it gave one. */
	private static File rename(File file, String disposition) {
		int at = disposition == null ? -1 : disposition.indexOf("filename=");
		if (at < 0) {
			return file;
		}
		String name = disposition.substring(at + "filename=".length()).replace("\"", "").trim();
		File renamed = new File(file.getParentFile(), name);
		return !name.isEmpty() && file.renameTo(renamed) ? renamed : file;
	}

	private static void post(Runnable runnable) {
		MAIN.post(runnable);
	}
}
