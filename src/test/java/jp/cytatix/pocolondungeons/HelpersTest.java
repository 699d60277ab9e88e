/*
 * Exercises the static helpers the native game calls, each against a MainActivity set up before
 * every test; the helpers are called without being passed it. Results are checked through Android
 * services and Robolectric shadows: clipboard, secure settings, external storage state and shared
 * preferences.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import jp.cytatix.pocolondungeons.lib.GRCipher;
import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRDeviceInfo;

import nativegame.ShadowGRUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The small helpers the native game calls: clipboard, device info, cipher, files and preferences. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void copyPutsTextOnTheClipboard() {
		GRCopyPasteBoard.copy("friend code 1234");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("friend code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deviceInfoComesFromTheDevice() {
		assertEquals("1.0", GRDeviceInfo.generateVersion());
		assertEquals(Build.VERSION.RELEASE, GRDeviceInfo.generateOSVersion());
		assertEquals("AndroidMobile", GRDeviceInfo.generateDeviceType());
		assertEquals(Build.MODEL, GRDeviceInfo.generatePlatform());
		// Expects 32 lowercase hex digits, the shape of an MD5 hex string.
		assertTrue(GRDeviceInfo.generateDeviceHash("admin").matches("[0-9a-f]{32}"));
		// The fixed 4 is the UUID version digit, the form of a random UUID.
		assertTrue(GRDeviceInfo.generateUUID().matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("", GRDeviceInfo.generateDeviceToken("sender"));
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// getMacAddress returns the ANDROID_ID set just above, and the next line shows it also
		// stores that value in preferences under the given key.
		assertEquals("a1b2c3", GRDeviceInfo.getMacAddress("mac"));
		assertEquals("a1b2c3", GRFileUtility.getPreferenceStringValue("mac"));
	}

	@Test
	public void cipherRoundTripsWithAesCbc() {
		// Mode 0 encrypts and mode 1 decrypts, with the key and IV given as strings here and as
		// bytes for the reverse call.
		byte[] sealed = GRCipher.crypt(0, "save data", "0123456789abcdef", "fedcba9876543210");
		// The nine bytes of "save data" pad out to one 16-byte AES block.
		assertEquals(16, sealed.length);
		byte[] opened = GRCipher.crypt(1, sealed, "0123456789abcdef".getBytes(), "fedcba9876543210".getBytes());
		assertEquals("save data", new String(opened));
	}

	@Test
	public void cipherFailureGivesOneZeroByte() {
		// A 5-character key is not a valid AES key length, so the call fails; the helper then
		// returns a single zero byte instead of throwing.
		assertArrayEquals(new byte[1], GRCipher.crypt(0, "x", "short", "fedcba9876543210"));
	}

	@Test
	public void filesAndPreferencesAndBuildMode() {
		String root = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
		assertEquals(root, GRFileUtility.getFullPathFileName("dl"));
		assertEquals(root + "map.png", GRFileUtility.getFullPathFileNameExt(root, "map", "png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// checkDownloadable follows the external storage state: true when mounted, false when
		// removed.
		assertTrue(GRFileUtility.checkDownloadable(1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(GRFileUtility.checkDownloadable(1));
		// A missing int preference reads as -1.
		assertEquals(-1, GRFileUtility.getPreferenceIntValue("stage"));
		GRFileUtility.setPreferenceValue("stage", 7);
		GRFileUtility.setPreferenceValue("name", "poco");
		GRFileUtility.setPreferenceBooleanValue("bgm", false);
		assertEquals(7, GRFileUtility.getPreferenceIntValue("stage"));
		assertEquals("poco", GRFileUtility.getPreferenceStringValue("name"));
		assertFalse(GRFileUtility.getPreferenceBooleanValue("bgm", true));
		// The shadow's static buildMode sets the value getBuildMode maps: 3 gives RELEASE, and 9,
		// which is unmapped, gives NONE. It is reset to 0 because the static would otherwise carry
		// into other tests.
		ShadowGRUtility.buildMode = 3;
		assertEquals(GRUtility.BuildMode.RELEASE, GRUtility.getBuildMode());
		assertFalse(GRUtility.isBuildModeDebugTest());
		ShadowGRUtility.buildMode = 9;
		assertEquals(GRUtility.BuildMode.NONE, GRUtility.getBuildMode());
		ShadowGRUtility.buildMode = 0;
	}

	@Test
	public void installReferrerBroadcastIsStoredForTheGame() {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=friend"));
		// The receiver runs on the main looper, so the looper is idled before the preference is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=friend", GRFileUtility.getPreferenceStringValue("referrer"));
	}
}
