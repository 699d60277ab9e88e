/*
 * On a failed network request, closes the progress dialog on the UI thread and reports a bare
 * Error to the listener stored in People.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PeopleErrorListener implements Response.ErrorListener {
	private final Activity activity;

	PeopleErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		volleyError.printStackTrace();
		this.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				People.loadingDialog.dismiss();
			}
		});
		
		// The Error carries no detail of the VolleyError.
		Error error = new Error();
		People.listener.onError(error);
	}
}
