/*
 * Stand-in for the native game's library behind android.app.NativeActivity (Kick9NativeActivity):
 * no library is loaded; onCreate sets a plain content view and runs Activity's own onCreate, and
 * onDestroy runs Activity's own onDestroy. NativeActivity's other native calls do nothing here.
 */
package nativegame;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity nativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		nativeActivity.setContentView(new View(nativeActivity));
		reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
	}

	@Implementation
	protected void onDestroy() {
		reflector(ActivityReflector.class, nativeActivity).onDestroy();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		void onDestroy();
	}
}
