/*
 * Stand-in for the native game side of the platform's cocos2dx bridge (see NativeCalls): the JSON
 * handed to handleMessageFromJava is recorded.
 */
package nativegame;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = KNPlatformCocos2dxHelper.class, isInAndroidSdk = false)
public class ShadowKNPlatformCocos2dxHelper {
	@Implementation
	protected static void handleMessageFromJava(String arg) {
		NativeCalls.record("handleMessageFromJava", arg);
	}
}
