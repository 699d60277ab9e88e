/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters, or null
 * if the MD5 algorithm is unavailable.
 */
package com.ixnovio.platform.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SigHelper {
	public static String MD5(byte[] data) {
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			messageDigest.update(data);
			byte[] digestBytes = messageDigest.digest();

			String md5 = "";
			for (byte b : digestBytes) {

				String hexs = Integer.toHexString(b & 0xff);
				// Pads single-digit bytes to two characters, e.g. 0x0a gives "a" and then "0a", so
				// every byte adds exactly two characters.
				if (hexs.length() < 2)
					for (int i = 0; i < 2 - hexs.length(); i++)
						hexs = "0" + hexs;
				md5 += hexs;

			}

			return md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

}
