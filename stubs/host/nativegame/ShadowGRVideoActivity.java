/*
 * Stand-in for the native game side of GRVideoActivity (see NativeCalls).
 */
package nativegame;

import jp.cytatix.pocolondungeons.lib.GRVideoActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = GRVideoActivity.class, isInAndroidSdk = false)
public class ShadowGRVideoActivity extends ShadowActivity {
	@Implementation
	protected int videoFinish() {
		NativeCalls.record("videoFinish");
		return 0;
	}
}
