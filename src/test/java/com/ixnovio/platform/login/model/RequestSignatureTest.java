/*
 * Recomputes each request model's signature independently and compares it with what the model
 * produced and put in its URL. Each signature is the MD5 of a head of braced fields (device ids,
 * the app key from setUp, the MD5 of the action name, the nonce) followed by the model's own
 * braced fields. The nonce is random, so the expected head reads it back from the model after
 * toUrl has run.
 */
package com.ixnovio.platform.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.channel.ChannelRequestModel;
import com.ixnovio.platform.login.VariableManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signature and nonce each request model sends: MD5 of its fields in braces, in a fixed order. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignatureTest {

	private static String hash(String algorithm, String text, int hexLength) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		// BigInteger(1, digest) reads the digest as positive, and the zero-padded width keeps
		// leading zero nibbles: 32 hex digits for MD5's 16 bytes, 40 for SHA-1's 20.
		return String.format("%0" + hexLength + "x", new BigInteger(1, digest));
	}

	private static String md5(String text) throws Exception {
		return hash("MD5", text, 32);
	}

	private static <T extends BaseRequestModel> T device(T model) {
		model.setImsi("imsi1");
		model.setImei("imei1");
		model.setMac("mac1");
		model.setAppid("app1");
		return model;
	}

	private static String head(BaseRequestModel model, String action) throws Exception {
		return "{imsi1}{imei1}{mac1}{app1}{key1}{" + md5(action) + "}{" + model.getNounce() + "}";
	}

	@Before
	public void setUp() {
		VariableManager.getInstance().setAppKey("key1");
	}

	@Test
	public void accountLoginSignsTheNameAndPasswordHashAndSendsBoth() throws Exception {
		AccountLoginModel model = device(new AccountLoginModel());
		model.setUsername("a b@mail.com");
		model.setPassword("secret12");
		String url = model.toUrl();
		// The password is hashed with a fixed prefix, and that same hash goes both into the
		// signature and into the URL.
		String pwd = md5("kick9:secret12");
		// The name is signed in its percent-encoded form, with the space as %20 and @ as %40,
		// exactly as it appears in the URL.
		assertEquals(md5(head(model, "lg_np") + "{a%20b%40mail.com}{" + pwd + "}"), model.getSig());
		assertTrue(url.endsWith("/sig/" + model.getSig() + "/aid/null/sdkver/0.9.4.5/nonce/" + model.getNounce()
				+ "/uname/a%20b%40mail.com/pwd/" + pwd));

		// the nonce: 6 random characters, the time, then the SHA-1 of them around the secret
		Matcher nonce = Pattern.compile("([A-Za-z0-9]{6})(\\d+)_([0-9a-f]{40})").matcher(model.getNounce());
		assertTrue(nonce.matches());
		// The order is random part, secret, then time; swapping any two of them gives a different
		// hash.
		assertEquals(hash("SHA-1", nonce.group(1) + "YOUR_NONCE_SECRET" + nonce.group(2), 40), nonce.group(3));
	}

	@Test
	public void phoneSignUpSignsTheAppIdAndThePhone() throws Exception {
		PhoneSignUpModel model = device(new PhoneSignUpModel());
		model.setPhone("13812345678");
		assertTrue(model.toUrl().endsWith("/phone/13812345678"));
		assertEquals(md5(head(model, "phone_reg") + "{13812345678}"), model.getSig());
	}

	@Test
	public void channelLoginSignsTheEncodedPuidAndSendsOnlyTheDataParams() throws Exception {
		ChannelRequestModel model = device(new ChannelRequestModel());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("puid", "sf user");
		params.put("activity", "skipped");
		params.put("empty", "");
		model.setParams(params);
		String url = model.toUrl();
		// Only the encoded puid enters the signature; the other params neither sign nor appear in
		// the URL.
		assertEquals(md5(head(model, "lg") + "{sf%20user}"), model.getSig());
		assertTrue(url.endsWith("/pid/1101000041/puid/sf%20user"));
		assertFalse(url.contains("skipped") || url.contains("/empty/"));
	}
}
