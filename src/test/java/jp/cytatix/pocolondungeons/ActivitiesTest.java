/*
 * Runs the game's video activity and wake-dialog activity under Robolectric, firing their
 * listeners and buttons by hand. It then checks what reached native code or which activity was
 * started. NativeCalls records calls toward native code, so it is cleared before the video test
 * reads it.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import jp.cytatix.pocolondungeons.lib.GRVideoActivity;

import nativegame.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The game's own activities: the video player and the wake dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	@Test
	public void videoPlaysAndTellsNativeWhenDone() {
		NativeCalls.clear();
		Intent start = new Intent().putExtra("VIDEO_NAME", "opening.mp4");
		GRVideoActivity activity = Robolectric.buildActivity(GRVideoActivity.class, start).setup().get();
		// The activity's layout is the first child of the content frame, and the video view is
		// that layout's first child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(0));
		assertTrue(video.getVideoPath().startsWith("android.resource://" + activity.getPackageName() + "/"));
		assertFalse(activity.isFinishing());
		// The shadow video view does not play on its own; calling its stored listeners simulates
		// the video becoming ready and then ending.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertNotNull(NativeCalls.last("videoFinish"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wakeDialogShowsMessageAndLaunchesTheGame() {
		// each wake dialog of the process answers its button, not only the first one
		for (int shown = 0; shown < 2; shown++) {
			Intent start = new Intent().putExtra("message", "Your stamina is full");
			DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, start).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Your stamina is full", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs whatever the click posted to the main looper before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent launched = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
			// The game is launched in a new task, with any activities above it cleared.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launched.getFlags());
		}
	}
}
