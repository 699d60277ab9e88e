package com.ixnovio.platform;

/**
 * The game's settings for the platform, handed to KNPlatform.init: its app id and key, and the
 * region and server mode that pick the platform server.
 */
public class KNInitConfiguration {

	public enum KNPlatformRegion {
		US, CN, TC, JP, KR
	}

	public enum KNPlatformServerMode {
		PRODUCTION, SANDBOX
	}

	/** Background colour of the platform's dialogs. */
	public static int bgColor = 0xFFF2F2F2;

	/** Party ids that the server gives third-party accounts. */
	public static final String facebookPid = "facebook";
	public static final String twitterPid = "twitter";
	public static final String googlePlusPid = "googleplus";
	public static final String qqPid = "qq";
	public static final String sinaweiboPid = "sinaweibo";

	private String appId;
	private String appKey;
	private KNPlatformRegion region = KNPlatformRegion.US;
	private KNPlatformServerMode serverMode = KNPlatformServerMode.PRODUCTION;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public KNPlatformRegion getRegion() {
		return region;
	}

	public void setRegion(KNPlatformRegion region) {
		this.region = region;
	}

	public KNPlatformServerMode getServerMode() {
		return serverMode;
	}

	public void setServerMode(KNPlatformServerMode serverMode) {
		this.serverMode = serverMode;
	}
}
