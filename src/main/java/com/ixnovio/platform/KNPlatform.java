/*
 * Keeps one process-wide instance that holds the game's activity and its KNInitConfiguration; init
 * must run before login, and isInit is true only once both are set. init hands the app id and key
 * to VariableManager, selects the server through Constants and stores region and mode in
 * preferences, then starts analytics and the channel manager. The lifecycle methods keep
 * rootActivity current and pass events on to the channel manager. onResume and onPause here,
 * together with KNPlatformLifeCycle through setInBackground, keep the background flag. The device
 * getters read rootActivity, so they need it set first.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.lang.PlatformNotInitException;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.poll.PullManager;

/**
 * The platform's entry point for the game: init, login, exit, the game activity's lifecycle, the
 * game's callbacks and the device facts that every request carries.
 */
public class KNPlatform {

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static KNPlatform platform;

	/**
	 * The activity that every platform call starts screens from and reads system services through;
	 * init, onCreate and onResume each set it, so it follows the latest game activity.
	 */
	private Activity rootActivity;
	private KNInitConfiguration configuration;
	/**
	 * True between a pause and the next resume of either the game activity or one of the
	 * platform's own activities.
	 */
	private boolean inBackground = false;

	private KNPlatform() {
	}

	public static KNPlatform getInstance() {
		// Locking on the class keeps two threads from each building an instance on first use.
		synchronized (KNPlatform.class) {
			if (platform == null) {
				platform = new KNPlatform();
			}
			return platform;
		}
	}

	/**
	 * Keeps the game's activity and configuration; the region and server mode pick the server.
	 */
	public void init(Activity activity, KNInitConfiguration configuration) {
		this.rootActivity = activity;
		this.configuration = configuration;
		// The app id and key go to VariableManager first, before analytics and the channel manager
		// start.
		VariableManager.getInstance().setAppId(configuration.getAppId());
		VariableManager.getInstance().setAppKey(configuration.getAppKey());
		Constants.select(configuration.getRegion(), configuration.getServerMode());
		// Enum names are stored lower-cased, e.g. region US as "us" and server mode SANDBOX as
		// "sandbox".
		PreferenceUtils.saveString(activity, PreferenceUtils.PREFS_REGION, configuration.getRegion().name().toLowerCase());
		PreferenceUtils.saveString(activity, PreferenceUtils.PREFS_SERVER_MODE, configuration.getServerMode().name().toLowerCase());
		// getChcode gives the channel pid, so analytics is tagged with the build's channel.
		LYPlatformAnalytics.init(activity, configuration.getAppId(), configuration.getAppKey(), getChcode(), null, null);
		Kick9ChannelManager.getInstance().applicationInit(activity);
	}

	/**
	 * Opens the login screen, which runs the pre-login announce and update check first.
	 */
	public void login() {
		// Without init, rootActivity may be null and the intent below could not be built, so this
		// fails early with PlatformNotInitException.
		if (!isInit()) {
			throw new PlatformNotInitException("Not invoke KNPlatform.init(...) yet");
		}
		rootActivity.startActivity(new Intent(rootActivity, KNPlatformLoginActivity.class));
	}

	/**
	 * A channel build asks the channel SDK, which may exit itself; otherwise the game shows its own
	 * confirmation.
	 */
	public void exit(final KNPlatformListener.ExitCallback callback) {
		// The placeholder pid marks a build with no channel SDK, so the game is told at once to
		// show its own confirmation.
		if (new Channel().getPid().equals("kick9_channel_place_holder")) {
			callback.onComfirmDialogNeeded();
			return;
		}
		// Both channel outcomes are mapped onto the game's callback; the channel's params are
		// dropped.
		Kick9ChannelManager.getInstance().exit(rootActivity, null,
				new Kick9ChannelManager.KNPlatformChannelExitCallback() {
					@Override
					public void onComfirmDialogNeeded(java.util.HashMap<String, Object> params) {
						callback.onComfirmDialogNeeded();
					}

					@Override
					public void onExit(java.util.HashMap<String, Object> params) {
						callback.onExit();
					}
				});
	}

	public void customize() {
		Kick9ChannelManager.getInstance().customize(rootActivity, null);
	}

	public void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		// The role is stored in preferences first, then reported to the channel SDK.
		PreferenceUtils.saveString(rootActivity, PreferenceUtils.PREFS_PEOPLE_ROLEID, roleId);
		PreferenceUtils.saveString(rootActivity, PreferenceUtils.PREFS_PEOPLE_ROLENAME, roleName);
		PreferenceUtils.saveString(rootActivity, PreferenceUtils.PREFS_PEOPLE_ROLELEVEL, roleLevel);
		PreferenceUtils.saveString(rootActivity, PreferenceUtils.PREFS_PEOPLE_ZONEID, zoneId);
		PreferenceUtils.saveString(rootActivity, PreferenceUtils.PREFS_PEOPLE_ZONENAME, zoneName);
		Kick9ChannelManager.getInstance().setRoleData(rootActivity, roleId, roleName, roleLevel, zoneId, zoneName);
	}

	/**
	 * The game's callback for login, logout and finish. A login starts the polling of new
	 * messages; a logout stops it.
	 */
	public void setKNPlatformCallback(final KNPlatformListener.PlatformCallback callback) {
		// Wraps the game's callback so that login starts message polling and logout clears it
		// before the game hears of either event.
		KNPlatformListener.PlatformCallback polling = new KNPlatformListener.PlatformCallback() {
			@Override
			public void finishLogin(String userId, String nickname, String sessionId) {
				PullManager.getInstance().schedulePollAd(false);
				callback.finishLogin(userId, nickname, sessionId);
			}

			@Override
			public void finishLogout() {
				PullManager.getInstance().clear();
				callback.finishLogout();
			}

			@Override
			public void finishGame() {
				callback.finishGame();
			}
		};
		// The same wrapper is registered under every TYPE, so login, logout and finish code all
		// reach one object, and a later call replaces all three.
		for (KNPlatformListener.TYPE type : KNPlatformListener.TYPE.values()) {
			KNPlatformListener.getInstance().setPlatformCallback(type, polling);
		}
	}

	public void setKNPlatformCustomServiceCallback(KNPlatformListener.PlatformCustomServiceCallback callback) {
		KNPlatformListener.getInstance().setPlatformCustomServiceCallback(callback);
	}

	public void setKNPlatformSystemMessageCallback(KNPlatformListener.PlatformSystemMessageCallback callback) {
		KNPlatformListener.getInstance().setPlatformSystemMessageCallback(callback);
	}

	// The game activity's lifecycle, passed on to the channel SDK.

	public void onCreate(Activity activity) {
		// Only the activity is kept; isInit still needs init to have stored the configuration.
		rootActivity = activity;
	}

	public void onStart() {
	}

	public void onRestart() {
		Kick9ChannelManager.getInstance().onRestart(rootActivity);
	}

	public void onResume(Activity activity) {
		rootActivity = activity;
		inBackground = false;
		Kick9ChannelManager.getInstance().onResume(activity);
	}

	public void onPause() {
		inBackground = true;
		Kick9ChannelManager.getInstance().onPause(rootActivity);
	}

	public void onStop() {
		Kick9ChannelManager.getInstance().onStop(rootActivity);
	}

	public void onDestory() {
		Kick9ChannelManager.getInstance().onDestroy(rootActivity);
	}

	public void onNewIntent(Intent intent) {
		Kick9ChannelManager.getInstance().onNewIntent(intent);
	}

	// State

	public Activity getRootActivity() {
		return rootActivity;
	}

	public KNInitConfiguration getConfiguration() {
		return configuration;
	}

	public boolean isInit() {
		// Both are required: onCreate alone sets the activity but leaves the configuration null.
		return configuration != null && rootActivity != null;
	}

	public boolean isLogin() {
		String sessionId = VariableManager.getInstance().getSessionId();
		// A null and an empty session id both count as logged out.
		return sessionId != null && sessionId.length() > 0;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	/**
	 * Package-private so KNPlatformLifeCycle can mark the platform's own activities as paused or
	 * resumed.
	 */
	void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	public boolean isUS() {
		// Before init there is no configuration, so both region checks return false.
		return configuration != null && configuration.getRegion() == KNInitConfiguration.KNPlatformRegion.US;
	}

	public boolean isCN() {
		return configuration != null && configuration.getRegion() == KNInitConfiguration.KNPlatformRegion.CN;
	}

	public boolean isGooglePlayMarket() {
		// The installer name may be null, for example for an app not installed from a store;
		// equals on the constant then just gives false.
		return "com.android.vending".equals(getInstaller());
	}

	public boolean isAmazonMarket() {
		return "com.amazon.venezia".equals(getInstaller());
	}

	private String getInstaller() {
		return rootActivity.getPackageManager().getInstallerPackageName(rootActivity.getPackageName());
	}

	// Device and app facts

	public String getAppId() {
		// Null before init.
		return configuration == null ? null : configuration.getAppId();
	}

	public String getChcode() {
		return new Channel().getPid();
	}

	public String getPackageName() {
		return rootActivity.getPackageName();
	}

	public int getAppVer() {
		try {
			return rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A versionCode of 0 means the package manager did not find this package.
			return 0;
		}
	}

	public String getOsver() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(rootActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceId() {
		try {
			// Without the phone-state permission this throws SecurityException, and null is
			// returned instead.
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getIMSI() {
		try {
			return telephony().getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getCarrier() {
		return telephony().getNetworkOperatorName();
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) rootActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
