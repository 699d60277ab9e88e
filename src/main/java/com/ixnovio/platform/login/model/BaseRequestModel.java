/*
 * Holds the device and app fields that every login request shares and writes them out as a
 * slash-separated path. A subclass fills the fields with setBasicParams or the setters, then
 * computes its signature and stores it with setSig. It then calls pack(), which writes each field
 * as a /name/value pair and ends with the nonce. The nonce is made on first read and kept, so the
 * signature and the path carry the same one. Most getters turn a null or empty field into the text
 * "null", so the signature and the path agree.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public abstract class BaseRequestModel {

	public static final String KICK9_SDK_VERSION = "0.9.4.5";

	private static final String TAG = "BaseRequestModel";
	/**
	 * A fixed OS code, sent as /os/ on every request.
	 */
	private final String os = "1";
	private String sig;
	private String nonce;
	private String ver;
	private String appid;
	private String imsi;
	private String imei;
	private String osVer;
	private String mac;
	private String deviceid;
	private String devicename;
	private String chcode;
	private String androidId;
	private String sdkVer = KICK9_SDK_VERSION;

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. The 0x0F mask stops a
	 * negative byte from sign-extending, so byte 0xA5 gives "a5". It is called only to log beside
	 * the formatted SHA-1.
	 */
	private String getHashHexString(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			hexString.append(Integer.toHexString((hash[i] >> 4) & 0x0F));
			hexString.append(Integer.toHexString(hash[i] & 0x0F));
		}
		return hexString.toString();
	}

	/**
	 * Picks six characters from the 62 letters and digits. The remainder is taken before Math.abs,
	 * so it lies in -61..61 and its absolute value is always a valid index.
	 */
	private String getRandom() {
		final String randomChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer random = new StringBuffer(6);
		Random ran = new Random();
		for (int i = 0; i < 6; i++) {
			random.append(randomChar.charAt(Math.abs(ran.nextInt()
					% randomChar.length())));
		}
		return new String(random);
	}

	public String getAndroidId() {
		if (TextUtils.isEmpty(androidId)) {
			return "null";
		}
		return androidId;
	}

	public String getAppid() {
		return appid;
	}

	public String getChcode() {
		return chcode;
	}

	public String getDeviceid() {

		if (TextUtils.isEmpty(deviceid)) {
			return "null";
		}
		return deviceid;
	}

	public String getDevicename() {

		if (TextUtils.isEmpty(devicename)) {
			return "null";
		}
		return devicename;
	}

	public String getImei() {
		if (TextUtils.isEmpty(imei)) {
			return "null";
		}
		return imei;
	}

	public String getImsi() {
		if (TextUtils.isEmpty(imsi)) {
			return "null";
		}
		return imsi;
	}

	public String getMac() {
		if (TextUtils.isEmpty(mac)) {
			return "null";
		}
		return mac;
	}

	/**
	 * Built once and then cached: six random characters, the current time in milliseconds, an
	 * underscore, and the SHA-1 hex of random, secret and time. Later calls, such as pack() after
	 * calcSig, return the same value.
	 */
	public String getNounce() {
		if (nonce == null) {
			String random = getRandom();
			String secret = "YOUR_NONCE_SECRET";
			Long timestamp = System.currentTimeMillis();
			String sha1Hex = sha1Hex(random + secret + timestamp);
			nonce = random + timestamp + "_" + sha1Hex;
			KLog.d(TAG, "random:" + random + "====timestamp:" +

			timestamp + "====sha1Hex:" + sha1Hex + "====nouce" + nonce);
		}
		return nonce;
	}

	public String getOs() {
		return os;
	}

	public String getOsVer() {
		if (TextUtils.isEmpty(osVer)) {
			return "null";
		}
		return osVer;
	}

	/**
	 * The request's path without its parameters, the key its cached answer is kept under. Each
	 * cached model gives its own; the base has none.
	 */
	public String getPath() {
		return null;
	}

	public String getSdkVer() {
		return sdkVer;
	}

	public String getSig() {
		return sig;
	}

	public String getVer() {
		if (TextUtils.isEmpty(ver)) {
			return "null";
		}
		return ver;
	}

	/**
	 * Segment order is fixed. Only devicename is URL-encoded here. appid and chcode have no empty
	 * check, and StringBuilder writes a null one as "null". getSig is read here, so the signature
	 * must already be set.
	 */
	public String pack() {
		final StringBuilder sb = new StringBuilder();
		sb.append("/appid/").append(this.getAppid()).append("/os/")
				.append(this.getOs()).append("/ver/").append(this.getVer())
				.append("/osver/").append(this.getOsVer()).append("/imsi/")
				.append(this.getImsi()).append("/imei/")
				.append(this.getImei()).append("/mac/").append(this.getMac())
				.append("/deviceid/").append(this.getDeviceid())
				.append("/devicename/")
				.append(Uri.encode(this.getDevicename(), "UTF-8"))
				.append("/chcode/").append(this.getChcode()).append("/sig/")
				.append(this.getSig()).append("/aid/")
				.append(this.getAndroidId()).append("/sdkver/")
				.append(this.getSdkVer()).append("/nonce/")
				.append(this.getNounce());
		return sb.toString();
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * imei and deviceid both take the platform's getDeviceId value.
	 */
	public void setBasicParams() {
		setImei(KNPlatform.getInstance().getDeviceId());
		setImsi(KNPlatform.getInstance().getIMSI());
		setAndroidId(KNPlatform.getInstance().getAndroidId());
		setMac(KNPlatform.getInstance().getMacAddress());
		setOsVer(KNPlatform.getInstance().getOsver());
		setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		setAppid(KNPlatform.getInstance().getAppId());
		setChcode(KNPlatform.getInstance().getChcode());
		setDeviceid(KNPlatform.getInstance().getDeviceId());
		setDevicename(KNPlatform.getInstance().getDeviceName());
	}

	public void setChcode(String chcode) {
		this.chcode = chcode;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/**
	 * Hashes the string's bytes in the default charset. BigInteger(1, hash) reads the digest as a
	 * positive number, and %040x pads it with zeros to 40 hex digits, so leading zero bytes are
	 * kept. If SHA-1 is unavailable, the stack trace is printed and null is returned.
	 */
	public String sha1Hex(String s) {
		MessageDigest digest;
		String hex = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(s.getBytes());
			byte[] hash = digest.digest();
			hex = String.format("%040x", new BigInteger(1, hash));
			KLog.v(TAG, "sha-1 format  :" + hex);
			KLog.v(TAG, "sha-1 conv hex:" + getHashHexString(hash));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hex;
	}

	/**
	 * The full request URL. Each model builds its own; the base has none.
	 */
	public String toUrl() {
		return null;
	}
}
