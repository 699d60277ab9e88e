/*
 * Plays a video stored as a raw resource, centred on a black background, then reports the end to
 * native code and closes. The file name comes from the "VIDEO_NAME" Intent extra and is turned
 * into an android.resource URI. Playback starts only once the VideoView is prepared, and the
 * completion callback calls the native videoFinish before finish().
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class GRVideoActivity extends Activity {

	VideoView video;

	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layout_params =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layout_params);
		setContentView(layout);

		video = new VideoView(this);
		video.requestFocus();
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		video.setLayoutParams(params);
		layout.addView(video);

		Intent intent = getIntent();
		String file_name =intent.getStringExtra("VIDEO_NAME");
		// Drops the extension to get the resource name, e.g. "opening.mp4" becomes "opening"; only
		// the text before the first dot is kept.
		String name = file_name.substring(0, file_name.indexOf("."));

		Resources res = getResources();

		// getIdentifier returns 0 when no raw resource has that name, which yields a path ending
		// in "/0".
		int resourceId = res.getIdentifier(name, "raw", getPackageName());

		String uripath = "android.resource://" + getPackageName() + "/" + resourceId;

		video.setVideoPath(uripath);
		Log.d("video","uripath:"+uripath);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				Log.d("video","video start");
				video.start();
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Log.d("video","video finish");
				video.setBackgroundColor(Color.WHITE);
				videoFinish();
			finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// ネイティブ側のメソッド
	private native int videoFinish();
}
