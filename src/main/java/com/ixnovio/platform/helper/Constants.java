package com.ixnovio.platform.helper;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;

/**
 * The platform server's domains. The server's address is the setting kn.platform.server (a system
 * property, this machine by default); the region and server mode pick the domains under it.
 */
public class Constants {

	public static final String SERVER_SETTING = "kn.platform.server";

	public static String PF_DOMAIN;
	public static String PF_LOGIN_DOMAIN;
	public static String CHARGE_DOMAIN;
	public static String OPEN_PF_DOMAIN;

	static {
		select(KNPlatformRegion.US, KNPlatformServerMode.PRODUCTION);
	}

	public static void select(KNPlatformRegion region, KNPlatformServerMode mode) {
		String base = System.getProperty(SERVER_SETTING, "http://localhost:8090") + "/"
				+ region.name().toLowerCase()
				+ (mode == KNPlatformServerMode.SANDBOX ? "/sandbox" : "");
		PF_DOMAIN = base + "/pf";
		PF_LOGIN_DOMAIN = base + "/login";
		CHARGE_DOMAIN = base + "/charge";
		OPEN_PF_DOMAIN = base + "/open";
	}
}
