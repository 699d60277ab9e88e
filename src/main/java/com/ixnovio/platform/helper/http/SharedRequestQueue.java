package com.ixnovio.platform.helper.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that the platform's pages and controllers share. It is built on
 * the application context at first use and kept for the life of the app, so no request starts
 * dispatcher threads of its own.
 */
public final class SharedRequestQueue {
	private static RequestQueue queue;

	private SharedRequestQueue() {
	}

	public static synchronized RequestQueue get(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}
}
