/*
 * Stand-in for the native game side of MainActivity (see NativeCalls): records each native call.
 */
package nativegame;

import jp.cytatix.pocolondungeons.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = MainActivity.class, isInAndroidSdk = false)
public class ShadowMainActivity extends ShadowActivity {
	@Implementation
	protected static void SocketIOonMessage(String message) {
		NativeCalls.record("SocketIOonMessage", message);
	}

	@Implementation
	protected static void SocketIOonEventMessage(String event, String message) {
		NativeCalls.record("SocketIOonEventMessage", event, message);
	}

	@Implementation
	protected static void SocketIOonConnect() {
		NativeCalls.record("SocketIOonConnect");
	}

	@Implementation
	protected static void SocketIOonClose() {
		NativeCalls.record("SocketIOonClose");
	}

	@Implementation
	protected static void SocketIOonError() {
		NativeCalls.record("SocketIOonError");
	}

	@Implementation
	protected static int SocketIOgetReconnectCount() {
		NativeCalls.record("SocketIOgetReconnectCount");
		// Always 0 here, whatever the caller's state.
		return 0;
	}

	@Implementation
	protected static boolean SocketIOReconnect() {
		NativeCalls.record("SocketIOReconnect");
		return false;
	}

	@Implementation
	protected static void soundMute() {
		NativeCalls.record("soundMute");
	}

	@Implementation
	protected static void soundRestart() {
		NativeCalls.record("soundRestart");
	}

	@Implementation
	protected static void didUpdateToLocation(double lat, double lon) {
		NativeCalls.record("didUpdateToLocation", lat, lon);
	}

	@Implementation
	protected static void didFailWithError() {
		NativeCalls.record("didFailWithError");
	}

	@Implementation
	protected static String getStorePublicKey() {
		NativeCalls.record("getStorePublicKey");
		// Returns the key a test put in NativeCalls.storePublicKey.
		return NativeCalls.storePublicKey;
	}

	@Implementation
	protected static void customUrlCallback(String scheme, String query) {
		NativeCalls.record("customUrlCallback", scheme, query);
	}

	@Implementation
	protected static void webviewCallCpp(String query) {
		NativeCalls.record("webviewCallCpp", query);
	}
}
