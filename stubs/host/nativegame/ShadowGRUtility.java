/*
 * Stand-in for the native game side of GRUtility (see NativeCalls). The build mode it answers is
 * set by a run.
 */
package nativegame;

import jp.cytatix.pocolondungeons.GRUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GRUtility.class, isInAndroidSdk = false)
public class ShadowGRUtility {
	public static int buildMode = 0;

	@Implementation
	protected static int getBuildModeJNI() {
		NativeCalls.record("getBuildModeJNI");
		return buildMode;
	}
}
