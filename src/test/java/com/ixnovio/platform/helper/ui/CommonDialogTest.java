/*
 * Checks that CommonDialog.onErrorCodeWithCallback runs its callback at once when the message is
 * empty, and that with a message it shows a dialog and runs the callback only when OK is pressed,
 * closing the dialog. The OK button is found by its resource text in the dialog's view tree.
 */
package com.ixnovio.platform.helper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	@Test
	public void errorCallbackRunsAtOnceWithoutMessageAndOnOkWithOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous callbacks change the count.
		final int[] calls = { 0 };
		// With an empty message no dialog is needed, so the callback has already run when the call
		// returns.
		CommonDialog.onErrorCodeWithCallback(activity, "", new CommonDialog.ErrorConfirmCallback() {
			public void onError() {
				calls[0]++;
			}
		}, false);
		assertEquals(1, calls[0]);
		CommonDialog.onErrorCodeWithCallback(activity, "Session over", new CommonDialog.OnDialogEvent() {
			public void onEvent() {
				calls[0]++;
			}
		}, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With a message, the callback waits for the dialog, so the count is still 1 here.
		assertEquals(1, calls[0]);
		String ok = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
		button((ViewGroup) dialog.getWindow().getDecorView(), ok).performClick();
		assertEquals(2, calls[0]);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Depth-first search of the view tree that returns the first TextView, or subclass such as a
	 * Button, with exactly this text, or null.
	 */
	private static View button(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
				return child;
			}
			View found = child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
