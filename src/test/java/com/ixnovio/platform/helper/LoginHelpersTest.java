/*
 * Tests the helpers the login screens use: TextChecker's format rules, SdcardHelper's saved guest
 * account, and what PreferenceUtils.clearPreference keeps. The guest account lives in a file on
 * external storage whose name depends on the saved region and server mode, so changing either
 * setting hides the account without deleting it.
 */
package com.ixnovio.platform.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the login screens rest on: input checks and the saved guest account. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpersTest {

	@Test
	public void textCheckerAcceptsOnlyWellFormedInput() {
		assertTrue(TextChecker.isEmail("first.last-1@mail.com"));
		assertFalse(TextChecker.isEmail("mail.com"));
		assertFalse(TextChecker.isEmail("user@"));
		// Mobile numbers are 11 digits; numbers starting 138 and 185 pass, while 154, 184 and a
		// 10-digit number are refused.
		assertTrue(TextChecker.isMobileNumber("13812345678"));
		assertTrue(TextChecker.isMobileNumber("18512345678"));
		assertFalse(TextChecker.isMobileNumber("15412345678"));
		assertFalse(TextChecker.isMobileNumber("18412345678"));
		assertFalse(TextChecker.isMobileNumber("1381234567"));
		// Passwords run from 6 to 20 characters, so 5 and 21 characters are refused.
		assertFalse(TextChecker.isPasswordValid("12345"));
		assertTrue(TextChecker.isPasswordValid("123456"));
		assertTrue(TextChecker.isPasswordValid("12345678901234567890"));
		assertFalse(TextChecker.isPasswordValid("123456789012345678901"));
		// A verify code of "01234" passes and a 4-character one fails, so the leading zero counts
		// as a character.
		assertTrue(TextChecker.isVerifyCodeValid("01234"));
		assertFalse(TextChecker.isVerifyCodeValid("1234"));
		// A 6-character nickname passes and a 13-character one is refused.
		assertTrue(TextChecker.isNicknameValid("sixsix"));
		assertFalse(TextChecker.isNicknameValid("thirteen-long"));
		assertTrue(TextChecker.isUrl("https://a.b/x"));
		// The literal text "null" is not a URL, and neither is an ftp address.
		assertFalse(TextChecker.isUrl("null"));
		assertFalse(TextChecker.isUrl("ftp://a.b"));
		// Dates need two-digit day and month, so "1/2/2000" fails.
		assertTrue(TextChecker.isFormatedDate("01/02/2000"));
		assertFalse(TextChecker.isFormatedDate("1/2/2000"));
		assertTrue(TextChecker.isNull("null"));
	}

	@Test
	public void theGuestAccountIsKeptPerRegionAndServerMode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// SdcardHelper uses external storage only when it reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_REGION, "cn");
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_SERVER_MODE, "sandbox");
		// The file is named region, "weakaccount", mode, for example cn_weakaccount_sandbox, and
		// holds "name###password" encoded in Base64.
		SdcardHelper.saveWeakAccount(app, "k1234567", "pw1234");
		File file = new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform/cn_weakaccount_sandbox");
		assertEquals("k1234567###pw1234", new String(Base64.decode(Files.readAllBytes(file.toPath()), 0)));
		assertEquals("k1234567###pw1234", SdcardHelper.loadWeakAccount(app));

		// In production mode the helper looks for another file name, so the sandbox account is not
		// found.
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_SERVER_MODE, "production");
		assertNull(SdcardHelper.loadWeakAccount(app));
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_SERVER_MODE, "sandbox");
		// With storage removed the load returns null, even though the file is still there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(SdcardHelper.loadWeakAccount(app));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SdcardHelper.removeWeakAccount(app);
		assertNull(SdcardHelper.loadWeakAccount(app));
	}

	@Test
	public void clearingThePreferencesForgetsTheUserButNotTheServer() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_USER_ID, "10001");
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_LOGIN_TOKEN, "t");
		PreferenceUtils.saveString(app, PreferenceUtils.PREFS_REGION, "cn");
		PreferenceUtils.saveLong(app, PreferenceUtils.BIND_TIME, 5L);
		PreferenceUtils.clearPreference(app);
		// Cleared user keys read back as empty strings, not as the null default, while the region
		// and the bind time survive the clear.
		assertEquals("", PreferenceUtils.loadString(app, PreferenceUtils.PREFS_USER_ID, null));
		assertEquals("", PreferenceUtils.loadString(app, PreferenceUtils.PREFS_LOGIN_TOKEN, null));
		assertEquals("cn", PreferenceUtils.loadString(app, PreferenceUtils.PREFS_REGION, null));
		assertEquals(5L, PreferenceUtils.loadLong(app, PreferenceUtils.BIND_TIME, 0L));
	}
}
