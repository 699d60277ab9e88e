/*
 * Hosts a Cocos2d-x game activity and bridges native game code to Android services through static
 * methods. These methods act on the single activity stored in sActivity by onCreate, so most of
 * them need onCreate to have run first. Socket.IO events and custom-URL links reach native code
 * through native callbacks queued onto the GL thread. Location fixes go straight to native code,
 * either on a dedicated looper thread or on the caller's thread. Web views, store calls and
 * browser intents are posted to the UI thread. Local notifications are alarms that fire broadcasts
 * at LocalNotificationReceiver, keyed by a push id.
 */
package jp.cytatix.pocolondungeons;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRStoreKit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity implements LocationListener {
	public static final String EXTRA_MESSAGE = "message";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;

	private static final String SUBJECT = "";
	private static final String TAG = MainActivity.class.getSimpleName();
	
	private boolean m_connected = false;
	
	static final int MC = -1;	//MATCH_PARENT
	static final int WC = -2;	//WRAP_CONTENT
	

	private static int sApiLevel;
	/**
	 * The only web view overlay. createWebView sets it and removeWebView clears it to null on the
	 * UI thread. onKeyDown checks it before handling back navigation.
	 */
	public static WebView m_webView = null;
	static MainActivity sActivity;
	/**
	 * Read each time a page finishes loading. True blocks drag scrolling and long presses, and
	 * false leaves touches to the page. Changing it through scrollEnable takes effect only at the
	 * next finished page.
	 */
	static boolean m_webViewScrollFlg = true;
	/**
	 * Set to true when showWebView starts a load, and set to false by onReceivedError.
	 */
	static boolean m_webLoadingSuccess = false;
	/**
	 * Created on the UI thread by storeOpen and cleared by storeClose. Every store entry point
	 * checks it for null first, so calls made before the store exists do nothing, return null or
	 * report a failure.
	 */
	private static GRStoreKit m_store = null;
	static boolean scrollFlg = true;
	private static final String[] ACHIEVEMENT_FLAG = {
	    "ACHIEVEMENT_ID_00",
	    "ACHIEVEMENT_ID_01",
	    "ACHIEVEMENT_ID_02",
	    "ACHIEVEMENT_ID_03",
	    "ACHIEVEMENT_ID_04",
	    "ACHIEVEMENT_ID_05",
	    "ACHIEVEMENT_ID_06",
	    "ACHIEVEMENT_ID_07",
	    "ACHIEVEMENT_ID_08",
	    "ACHIEVEMENT_ID_09",
	    "ACHIEVEMENT_ID_10",
	    "ACHIEVEMENT_ID_11",
	    "ACHIEVEMENT_ID_12",
	    "ACHIEVEMENT_ID_13",
	    "ACHIEVEMENT_ID_14",
	    "ACHIEVEMENT_ID_15",
	    "ACHIEVEMENT_ID_16",
		"ACHIEVEMENT_ID_17",
		"ACHIEVEMENT_ID_18",
		"ACHIEVEMENT_ID_19",
		"ACHIEVEMENT_ID_20"
	};
	public static boolean pausable = false;
	/**
	 * Shared by sendMail, sendMessage and searchApp. searchApp queries and may replace whatever
	 * intent the most recent of the others built, so these calls must not interleave.
	 */
	private static Intent shareIntent = null;
	
	//アップデート継続時間、距離を設定
	private static final int LOCATION_UPDATE_MIN_TIME = 3000;
	/**
	 * Units follow LocationManager.requestLocationUpdates: the time above is 3000 milliseconds,
	 * and this distance is 1 metre between updates.
	 */
	private static final int LOCATION_UPDATE_MIN_DISTANCE = 1;
	
	/**
	 * Non-null only while location tracking is open. closeGPSService treats it as the open flag.
	 */
	private static LocationManager mLocationManager = null;
	/**
	 * Starts as true, so both GPS status getters report enabled before openGPSService has ever
	 * run.
	 */
	private static boolean isLocationEnable = true;
	
	//Socket.IO
	private static SocketIO m_SocketIO = null;
	/**
	 * One callback is shared by every connection. Each handler re-posts its work to the GL thread
	 * with queueEvent, so the native Socket.IO functions run there and not on the thread the
	 * socket library calls from.
	 */
	private static IOCallback m_IOCallback = new IOCallback() {

		@Override
		public void onMessage(final JSONObject json, IOAcknowledge ack) {
			Log.d("SocketIOCallBack", "onMessage");
	        // A null payload is dropped without notifying native code.
	        if ( json != null ) {
	            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
			        		// toString flattens the JSON object to text, so native code receives
			        		// the same string form as the String overload passes on.
			        		MainActivity.SocketIOonMessage(json.toString());
					}
				});
	        }
		}

		@Override
		public void onMessage(final String data, IOAcknowledge ack) {
			Log.d("SocketIOCallBack", "onMessage");
	        // As with JSON messages, null text never reaches native code.
	        if ( data != null ) {
	            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
			        		MainActivity.SocketIOonMessage(data);
					}
				});
	        }

		}

		@Override
		public void on(final String event, IOAcknowledge ack, Object... args) {
			Log.d("SocketIOCallBack", "on");
	        // The first argument is passed on as text. An event with no arguments, or with a null
	        // first argument, gives a null msg and is dropped.
	        final String msg = (args.length > 0 && args[0] != null) ? args[0].toString() : null;
	        Log.d("SocketIOCallBack", "on event = " + event + ", msg = " + msg);
	        // Both the event name and the message must be present, otherwise nothing is queued.
	        if ( event != null && msg != null ) {
	            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						MainActivity.SocketIOonEventMessage(event, msg);
					}
				});
	        }
		}

		@Override
		public void onError(SocketIOException socketIOException) {
			Log.d("SocketIOCallBack", "onError");
            // SocketIOConnect also calls this directly when the SocketIO constructor throws, so
            // native code sees one error path for connect failures and runtime errors alike.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
                    MainActivity.SocketIOonError();
				}
			});
		}

		@Override
		public void onDisconnect() {
			Log.d("SocketIOCallBack", "onDisconnect");
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
                    MainActivity.SocketIOonClose();
				}
			});
		}

		@Override
		public void onConnect() {
			Log.d("SocketIOCallBack", "onConnect");
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
	                    MainActivity.SocketIOonConnect();
				}
			});
		}
	};
	
	/**
	 * Sends on a new thread so the caller does not wait on the network. It returns true once that
	 * thread has started, so a failed send is swallowed inside the thread and the result is still
	 * true. That includes a send attempted while no connection exists.
	 */
	public static boolean SocketIOsend(final String fmsg) {
		Log.d("CallSocket", "SocketIOSend");
		boolean flag;
		try {
			new Thread() {
				@Override
				public void run() {
					try {
			        	// m_SocketIO is read when the thread runs, not when the method was called.
			        	// A SocketIOClose in between leaves it null, and the resulting exception
			        	// is ignored.
			        	m_SocketIO.send(fmsg);
					} catch (Exception e) {}
				}
			}.start();
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Same contract as SocketIOsend: true means only that the emitting thread started, not that
	 * the event was delivered.
	 */
	public static boolean SocketIOemit(final String fevent, final String fmsg) {
		Log.d("CallSocket", "SocketIOemit");
		boolean flag;
		try {
			new Thread() {
				@Override
				public void run() {
					try {
			        	m_SocketIO.emit(fevent, fmsg);
					} catch (Exception e) {}
				}
			}.start();
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	public static void SocketIOConnect(String host, String port) {
		Log.d("CallSocket", "SocketIOConnect");
		if ( m_SocketIO != null ) {
			try {
				m_SocketIO.disconnect();
			} catch (Exception e) {}
		}
		
        String url = "https://" + host + ":" + port;
        
		// Cleared before construction so that, if the constructor throws, no stale socket remains
		// for later sends to use.
		m_SocketIO = null;
		try {
			m_SocketIO = new SocketIO(url, m_IOCallback);
		} catch (Exception e) {
			m_SocketIO = null;
			// Construction failure goes through the shared callback, so native code receives
			// SocketIOonError on the GL thread just as for a runtime error.
			m_IOCallback.onError(new SocketIOException("Error on connect."));	//failed発行
		}
	}
	
	public static void SocketIOConnect(String host, String port, String path) {
		Log.d("CallSocket", "SocketIOConnect");
		if ( m_SocketIO != null ) {
			try {
				m_SocketIO.disconnect();
			} catch (Exception e) {}
		}
		
        String url = "https://" + host + ":" + port + path;
        
        Log.d("CallSocket", "SocketIOConnect url = " + url);

		m_SocketIO = null;
		try {
			m_SocketIO = new SocketIO(url, m_IOCallback);
		} catch (Exception e) {
			m_SocketIO = null;
			m_IOCallback.onError(new SocketIOException("Error on connect."));	//failed発行
		}
	}
	
	/**
	 * The field is cleared before disconnecting, so a send thread or connect that reads m_SocketIO
	 * afterwards sees null rather than the socket being closed.
	 */
	public static void SocketIOClose() {
		Log.d("CallSocket", "SocketIOClose");
		SocketIO tmpSocketIO = m_SocketIO;
		m_SocketIO = null;
		if ( tmpSocketIO != null ) {
			try {
				tmpSocketIO.disconnect();
			} catch (Exception e) {}
		}
	}

	TextView mDisplay;
	
	//複数の呼び出し元から呼ばれる
	public static native void SocketIOonMessage(String message);
	public static native void SocketIOonEventMessage(String event, String message);
	public static native void SocketIOonConnect();
	public static native void SocketIOonClose();
	public static native void SocketIOonError();
	public static native int SocketIOgetReconnectCount();
	public static native boolean SocketIOReconnect();

	// サウンド関連のnativeメソッド
	public static native void soundMute();
	public static native void soundRestart();
	public static native void didUpdateToLocation(double lat, double lon);
	public static native void didFailWithError();
	
	/**
	 * The looper of this HandlerThread is where location updates get registered, so
	 * onLocationChanged for those updates runs on locationThread rather than the UI thread.
	 */
	private static Handler locationThreadHandler = null;
	private static HandlerThread locationThread = null;
	
	private BroadcastReceiver connectivityActionReceiver;

    // Schedule a local notification to fire after the given number of seconds
    public static void showLocalNotification(String message, int time, int pushId)
    {
    	Log.v(TAG, "showLocalNotification");
    	// pushId is both the request code and an extra. Scheduling the same pushId again matches
    	// the existing PendingIntent, so the earlier alarm and its message are replaced.
    	PendingIntent pendingIntent = getPendingIntent(message, pushId);
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(System.currentTimeMillis());
    	// time is added as seconds to the current wall-clock time, so 3600 fires one hour from
    	// now. RTC_WAKEUP wakes the device if it is asleep.
    	cal.add(Calendar.SECOND, time);
    	AlarmManager am = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    	// debug
		Log.d(TAG, "localPush set " + pushId);
    }
    // Cancel a local notification, accordingly to its id
    public static void cancelLocalNotification(int iPushId)
    {
    	Log.v(TAG, "cancelLocalNotification");
    	// The message can be null here because PendingIntent matching ignores extras. The same
    	// receiver class and pushId yield the PendingIntent that was scheduled, which cancel then
    	// removes.
    	PendingIntent pendingIntent = getPendingIntent(null, iPushId);
    	AlarmManager am = (AlarmManager)sActivity.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(pendingIntent);
    }
    // Cancel all local notification
    public static void cancelAllLocalNotification()
    {
    	// Only ids 0 through 13 are cancelled. Alarms scheduled with a negative pushId or one of
    	// 14 or more survive this call.
    	for (int i = 0; i < 14; i++)
    	{
    		cancelLocalNotification(i);
    		Log.d(TAG, "localPush reset " + i);
    	}
    }
    public static Context getAppContext() {
    	return sActivity.getApplicationContext();
    }
    // Set up a pending intent
    private static PendingIntent getPendingIntent(String message, int pushId)
    {
    	// An explicit intent for LocalNotificationReceiver, carrying the id under notification_id
    	// and the text under EXTRA_MESSAGE.
    	Intent intent = new Intent(sActivity.getApplicationContext(), LocalNotificationReceiver.class);
    	
    	intent.putExtra("notification_id", pushId);
    	intent.putExtra(EXTRA_MESSAGE, message);
    	
    	// The request code keeps alarms with different push ids apart. FLAG_UPDATE_CURRENT swaps
    	// in the new extras when an id is reused.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(
    			sActivity.getApplicationContext(),
    			pushId,
    			intent,
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	return pendingIntent;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "ActivityIn onCreate.");
    	super.onCreate(savedInstanceState);
    	
        Log.d(TAG, "crashlytics ndk on.");
    	
		// Assigned before the rest of setup because every static entry point reads sActivity.
		// onRestart assigns it again.
		sActivity = this;
    	sApiLevel = android.os.Build.VERSION.SDK_INT;
    	
    	KNPlatform.getInstance().onCreate(this);
    	
    	KNPlatformCocos2dxHelper.getInstance().setActivity(this);

		//クリップボードの初期化
		GRCopyPasteBoard.init(this);
		
		//Overflowボタンの処理
		setOverflowButton(getWindow(), false);
		// A launch from a custom-scheme link is forwarded here. Links that arrive while the
		// activity is already running come through onNewIntent.
		callCustomUrl(getIntent());
	}
	
	@Override
	protected void onStart()
	{
		Log.d(TAG, "ActivityIn onStart.");
		super.onStart();
    	KNPlatform.getInstance().onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		sActivity = this;
		KNPlatform.getInstance().onRestart();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "ActivityIn onResume.");
		super.onResume();
		KNPlatform.getInstance().onResume(this);
	}
	
	@Override
	public void onPause()
	{
		Log.d(TAG, "ActivityIn onPause.");
		super.onPause();
		KNPlatform.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "ActivityIn onDestroy.");
		super.onDestroy();
		MainActivity.storeClose();
		KNPlatform.getInstance().onDestory();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "application memory warning!!!");
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stored so that later calls to getIntent return this new intent instead of the one that
		// first launched the activity.
		this.setIntent(intent);
		KNPlatform.getInstance().onNewIntent(intent);
		callCustomUrl(intent);
	}
	
	/**
	 * Returns the installed versionCode. A lookup failure for the app's own package becomes an
	 * unchecked RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		 try {
		     PackageInfo packageInfo = context.getPackageManager()
		         .getPackageInfo(context.getPackageName(), 0);
		     return packageInfo.versionCode;
		 } catch (PackageManager.NameNotFoundException e) {
		     // should never happen
		     throw new RuntimeException("Could not get package name: " + e);
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent)
	{
		// A result passes to super and the switch only when a store exists and reports that it did
		// not handle the result. With no store, this method does nothing.
		if (m_store != null && !m_store.activityResultFunc(requestCode, resultCode, dataIntent))
		{
			super.onActivityResult(requestCode, resultCode, dataIntent);
			switch (requestCode) {
			// A result for request code 5001 calls onStop directly, which also runs KNPlatform's
			// onStop.
			case 5001:
				sActivity.onStop();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads FLAG_NEEDS_MENU_KEY by reflection, so the code still runs where that public field does
	 * not exist; both exceptions are ignored and the window is left unchanged. Passing true adds
	 * the flag and false clears it.
	 */
	void setOverflowButton(Window window, boolean flag) {
	    try {
	        final Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
	        // The field is static, so getInt takes null in place of an instance.
	        final int value = field.getInt(null);
	        if( flag ) {
	        	window.addFlags(value);
	        } else {
	        	window.clearFlags(value);
	        }
	    }
	    catch (final NoSuchFieldException e) {
	    } catch (final IllegalAccessException e) {
	    }
	}
	
	public static Context getFoxContext() {
		return sActivity;
	}

	public static int getAPILevel() {
		return sApiLevel;
	}
	
    /**
     * The context argument is not used. The preferences always come from this activity, in a
     * private file named after the class, MainActivity.
     */
    public SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the same flag as isAuthorizedGPSService. It stays true until openGPSService or a
     * provider callback changes it.
     */
    public static boolean isEnabledGPSService() {
    	return isLocationEnable;
    }

    public static void openGPSService() {
		//GPS情報初期化（Locationオブジェクトの初期化）
    	closeGPSService();

    	if(mLocationManager != null) {
    		return;
    	}
        // LOCATION_PROVIDERS_ALLOWED holds provider names separated by commas, and indexOf does a
        // substring search in it. For example, network alone counts as enabled, while a list
        // holding only passive counts as disabled.
        Log.d("Location", "openGPSService");

       	//ロケーションサービスの有効状態を取得
        final String LocationProviders = Settings.Secure.
        		getString(getFoxContext().getContentResolver(),
        				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        //有効なロケーション情報プロバイダがない場合は、
        //位置情報サービス無効とみなす
        if(LocationProviders.indexOf( LocationManager.GPS_PROVIDER, 0 ) < 0
        		&& LocationProviders.indexOf( LocationManager.NETWORK_PROVIDER, 0) < 0
        		) {
        	// isLocationEnable is set here from the allowed providers, and also changes through
        	// the provider callbacks. Updates are still requested below.
        	isLocationEnable=false;
        } else {
        	isLocationEnable=true;
        }
        
		//LocationManagerオブジェクトを取得               
		mLocationManager = (LocationManager)sActivity.getSystemService(Context.LOCATION_SERVICE);
		//位置情報取得開始
		requestLocationUpdates();
    }
    
    /**
     * Does nothing unless tracking is open. removeUpdates runs before the looper thread quits, so
     * the listener is unregistered first.
     */
    public static void closeGPSService() {
    	if(mLocationManager != null) {
    		Log.d("Location", "closeGPSService");
    		//LocationListener位置情報取得停止 
    		mLocationManager.removeUpdates(sActivity);
    		if(locationThreadHandler != null) {
    			locationThreadHandler = null;
    		}
    		if(locationThread != null) {
    			//HandlerThreadで動作しているアップデート要求を破棄
    			locationThread.quit();
    			locationThread = null;
    		}
    		mLocationManager = null;
    	}
    }
    
    /**
     * Expects mLocationManager to be set. It picks the best enabled provider for a coarse,
     * low-power fix. With none enabled, it only marks location disabled and leaves the manager in
     * place. Otherwise it starts a new looper thread and registers there, so fixes arrive at most
     * every 3000 ms or 1 m.
     */
    private static void requestLocationUpdates() {
        Log.d("Location", "requestLocationUpdates()");
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 精度は荒め
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 省電力
        criteria.setBearingRequired(false); // 方位は不要
        criteria.setSpeedRequired(false); //速度も不要
        criteria.setAltitudeRequired(false); // 高度も不要
        // true restricts the choice to providers that are currently enabled. A null result means
        // none meets the criteria.
        final String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
        	Log.d("Location", "LOCATION_DISABLE");
			//ロケーションの有効状態をFalseに
			isLocationEnable=false;
        } else {
            Log.d("Location", "BestProvider is " + provider);
            try{
            	//onLocationChangedなどのハンドリングを行うスレッドを作成し、そのスレッドでonLocationChangedがコールするようにする
                if(locationThread != null) {
                	// onStatusChanged can call this again, so the previous looper thread is quit
                	// before a new one replaces it.
                	locationThread.quit();
                }
                locationThread = new HandlerThread("locationThread");
                //スレッドを開始
                locationThread.start();
                //スレッドからHandlerオブジェクトを取得
                locationThreadHandler = new Handler(locationThread.getLooper());
                //Handlerを使って処理を行う
                locationThreadHandler.post(new Runnable() {
                    @Override
                    public void run(){
                    	// Registering inside the posted runnable ties the listener to
                    	// locationThread's looper, which is why callbacks arrive on that thread.
                    	mLocationManager.requestLocationUpdates(provider, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, sActivity);
                    }
                });
            } catch ( Exception e ) {
            }
          
            // Seeds native code at once with a cached fix, preferring network over gps, so it need
            // not wait for the first update. This call runs on the caller's thread, not on
            // locationThread.
            Location gl = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(gl != null) {
                Log.d("Location", "LastKnownLocation [network]");
            	sActivity.onLocationChanged(gl);
            } else {
                gl = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(gl != null) {
                    Log.d("Location", "LastKnownLocation [gps]");
                	sActivity.onLocationChanged(gl);
                }
            }
        }
    }
    
	@Override
	public void onLocationChanged(Location location) {
        Log.d("Location", "onLocationChanged.");
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
        // Passes only latitude and longitude in degrees; accuracy, time and provider are dropped.
        didUpdateToLocation(latitude, longitude);
	}

	@Override
	public void onProviderDisabled(String provider) {
        Log.d("Location", "onProviderDisabled.");
		isLocationEnable = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
        Log.d("Location", "onProviderEnabled.");
		isLocationEnable = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Location", "onStatusChanged.");
		switch(status){
			case LocationProvider.AVAILABLE:
				// Only gps or network becoming available restarts provider selection and the
				// looper thread. Other providers are ignored.
				if(provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
					requestLocationUpdates();
					isLocationEnable = true;
				}
				break;
			// Only OUT_OF_SERVICE marks location disabled. TEMPORARILY_UNAVAILABLE just logs and
			// leaves the flag unchanged.
			case LocationProvider.OUT_OF_SERVICE :
		        Log.d("Location", "OUT_OF_SERVICE.");
				isLocationEnable = false;
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE :
		        Log.d("Location", "TEMPORARILY_UNAVAILABLE.");
				break;
		}
	}
	
	//バックキーでのエミュレート用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a web view exists and has history, back steps through that history. Otherwise
		// back, and every other key, goes to the GL view.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && m_webView != null) {
			if (m_webView.canGoBack()) {
				Log.d("backKey","canGoBack");
				m_webView.goBack();
				return true;
			}
			Log.d("backKey","can'tGoBack");
		}
		return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("sign onStop");
		KNPlatform.getInstance().onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The store is built on the UI thread, so m_store stays null until that runnable runs. A
	 * startPurchase made right after this call may still find no store.
	 */
	public static void storeOpen() {
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_store = new GRStoreKit();
				m_store.storeOpen(getInstance(), MainActivity.getStorePublicKey());
			}
		});
	}
	
	/**
	 * Calling it twice is harmless: the second call finds m_store null and does nothing.
	 */
	public static void storeClose() {
		if (m_store != null) {
			m_store.storeClose();
			m_store = null;
		}
	}
	
	public static MainActivity getInstance() {
		return sActivity;
	}
	
	/**
	 * Returns null until storeOpen's runnable has run. After that it delegates to static
	 * GRStoreKit state, not to the m_store instance.
	 */
	public static String getSignature() {
		if (m_store == null) {
			return null;
		}
		return GRStoreKit.getSignature();
	}
	
	/**
	 * Uses the same null guard as getSignature, then reads the static purchase data from
	 * GRStoreKit.
	 */
	public static String getParchaseData() {
		if (m_store == null) {
			return null;
		}
		return GRStoreKit.getParchaseData();
	}
	
	public static native String getStorePublicKey();
	
	/**
	 * m_store is checked when the runnable runs on the UI thread, not at call time, so a consume
	 * queued before storeClose is skipped.
	 */
	public static void consumeProduct(final String signature, final String purchase) {
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_store != null) {
					GRStoreKit.consumeProduct(signature, purchase);
				}
			}
		});
	}
	
	/**
	 * The store is checked twice. Now, a missing or unopened store reports result code 8 at once
	 * through GRStoreKit.storeResult. Later, on the UI thread, the null check covers a storeClose
	 * that ran in between.
	 */
	public static void startPurchase(final String _productID){
		if (m_store != null && m_store.isOpened()) {
			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_store != null) {
						m_store.startPurchase(getInstance(), _productID);
					}
				}
			});
		} else {
			GRStoreKit.storeResult(8);
		}
	}
	
	/**
	 * Like consumeProduct, this does nothing if no store exists when the runnable runs.
	 */
	public static void resumeUnfinishedPurchase()
	{
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_store != null) {
					m_store.checkUnfinishedPurchase();
				}
			}
		});
	}

	private void sendRegistrationIdToBackend() {
	}
	
	/**
	 * The text is decoded as URL-encoded UTF-8, so callers pass percent-encoded text. For example,
	 * a+b%21 arrives as a b!. The built intent stays in shareIntent for searchApp.
	 */
	public static void sendMail(final String text) {
        shareIntent = new Intent(Intent.ACTION_SENDTO);
        shareIntent.setData(Uri.parse("mailto:"));
        
        try {
    			shareIntent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(SUBJECT, "UTF-8"));
    			shareIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        }
        
        sActivity.startActivity(shareIntent);
    }

    /**
     * Check intent applications
     * @param shareIntentStr URL opened instead when no matching activity is found
     * @param shareIntentActivityName part of the activity name to look for
     */
    public static boolean searchApp( String shareIntentStr, String shareIntentActivityName) {
        boolean flag = false;
        // Queries the activities for whatever shareIntent currently holds. Matching is a substring
        // test on the activity class name, and the first match in the list is used.
        List<ResolveInfo> resInfoList = sActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resInfo : resInfoList){
            if(resInfo.activityInfo.name.contains(shareIntentActivityName)){
                ComponentName name = new ComponentName(
                		resInfo.activityInfo.applicationInfo.packageName, 
                		resInfo.activityInfo.name);
                Log.d("", resInfo.activityInfo.name);
                shareIntent.setComponent(name);
                flag = true;
                break;
            }
        }
        if(flag == false) {
        	// With no match, shareIntent becomes a VIEW intent for the fallback URL and the text
        	// extra is lost, so sendMessage then opens that URL instead.
        	shareIntent = new Intent (Intent.ACTION_VIEW ,Uri.parse(shareIntentStr));
        }
        return flag;
    }

    /**
     * Builds a plain-text send intent and lets searchApp either pin it to a matching app or swap
     * in the fallback URL. The flags are added afterwards, so they apply to whichever intent
     * results.
     */
    public static void sendMessage(final String str, final String ac, final String text) {
    	shareIntent = new Intent (Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        searchApp( str, ac);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        sActivity.startActivity(shareIntent);
    }
    
    /**
     * Webページ用のURLでブラウザーを起動する
     */
    public static void openBrowser(String url, String query) {
    		// url and query are joined as given, with no encoding. For example, page and x=1 give
    		// page?x=1.
    		launchUrl(url + "?" + query);
	}
    
	/**
	 * 指定したURLをブラウザーか何かで開く
	 */
	public static void launchUrl(final String str) {
		// The intent is started on the UI thread, so this can be called from the GL thread.
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(str));
				sActivity.startActivity(intent);
			}
		});
	}

	public static String getCustomUrlScheme() {
     		return "pocolondungeons";
	}
	
	/**
	 * custom URLスキームをコールバックします
	 */
	public static native void customUrlCallback(String scheme, String query);

	/**
	 * A link with the custom URL scheme that opened or reached the game: its scheme and query (as
	 * the link carries it) go to native code on the GL thread.
	 */
	private static void callCustomUrl(Intent intent) {
		// An intent without data, such as a plain launcher start, sends nothing. A link with no ?
		// passes a null query.
		final Uri uri = intent.getData();
		if (uri != null) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					MainActivity.customUrlCallback(uri.getScheme(), uri.getEncodedQuery());
				}
			});
		}
	}

	//WebView
	@SuppressLint("SetJavaScriptEnabled")
	private static void createWebView(int x, int y, int w, int h, Context context) {
		// showWebView calls this on the UI thread, where runOnUiThread runs its action at once.
		// The old view is therefore removed and m_webView nulled before the new one is assigned.
		removeWebView();
		// 新規生成
		m_webView = new WebView(context);
		// w and h are the size in pixels, and x and y become left and top margins. For example,
		// 100, 50, 400, 300 places a 400 by 300 view 100 px from the left and 50 px from the top.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		m_webView.setLayoutParams(lp);
		// 設定
		WebSettings settings = m_webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Overview mode with a wide viewport scales the page to fit the view's width.
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.setBackgroundColor(Color.TRANSPARENT);//android用背景即時透過

		//コンテンツを設定
		LinearLayout newLayout = new LinearLayout(context);
		newLayout.addView(m_webView);
		newLayout.setBackgroundColor(Color.TRANSPARENT);//android用背景即時透過

		newLayout.setPadding(0, 0, 0, 0);
		// Each call adds a new transparent wrapper that fills the window (MC by MC) over the game
		// view.
		sActivity.addContentView(newLayout, new ViewGroup.LayoutParams(MC, MC));
		//クライアントの設定
		m_webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Touch rules are applied after each finished page, using the value of
				// m_webViewScrollFlg at that moment.
				sActivity.runOnUiThread(new Runnable() {
					@Override
				  	public void run() {
						if (m_webViewScrollFlg == false) {
							// On API levels below 12, both branches leave the default touch
							// handling in place.
							if (android.os.Build.VERSION.SDK_INT < 12) {
								return;
							}
							//設定後View描画
							m_webView.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									return false;
								}
							});
						} else {
							//タッチイベントのクリックリスナ設定
							if (android.os.Build.VERSION.SDK_INT < 12) {
								return;
							}
							m_webView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {

									// ドラッグ時のみアクションを起こす
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										// Consuming only move events stops drag scrolling, while
										// taps still reach the page.
										return true;
									}
									return false;
								}
							});

							// 長押しを無効にする
							m_webView.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v) {
									return true;
								}
							});
						}
					}
				});
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Marks the load as failed. Only showWebView sets the flag back to true.
				m_webLoadingSuccess = false;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String customUrl = "api-popolo://";
				if (url.startsWith(customUrl)) {
					final String param = url.substring(customUrl.length());
					Pattern pattern = Pattern.compile("^(.*?)\\{(.*?)\\}$");
					Matcher matcher = pattern.matcher(param);
					if (matcher.find() && matcher.groupCount() == 2) {
						String method = matcher.group(1);
						String query = matcher.group(2);
						if (method.equals("webviewCall")) {
							webviewCallCpp(query);
						}
					}
				} else {
					// Other URLs return false, so the web view loads them itself.
					return false;
				}
				return true;
			}
		});
		Log.d("webview","setWebView End");
	}
	
	public static native void webviewCallCpp(String query);
	
	/**
	 * WebViewを削除する
	 */
	public static void removeWebView() {
		// Does nothing when no view exists. It stops loading and detaches both clients, then
		// removes the view from its LinearLayout wrapper, destroys it and clears the field. That
		// cast holds because createWebView always wraps the view in a LinearLayout.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webView != null) {
					m_webView.stopLoading();
					m_webView.setWebViewClient(null);
					m_webView.setWebChromeClient(null);
					m_webView.setVisibility(View.GONE);
					LinearLayout vg = (LinearLayout) (m_webView.getParent());
					vg.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
					Log.d("removeWebView","removeWebView");
					// Focus goes back to the GL view, so key events return to the game.
					Cocos2dxGLSurfaceView.getInstance().requestFocus();
				}
			}
		});
	}
	
	/**
	 * An empty postData loads the URL with a GET. Otherwise the string's bytes, in the platform
	 * default charset, are posted as the request body.
	 */
	public static void showWebView(final String url, final String postData, final int x, final int y, final int w, final int h) {
		sActivity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				//		ブラウザ初期化
				Log.d("webview","setWebView start");
				MainActivity main = getInstance();
				MainActivity.createWebView(x, y, w, h, main);
				m_webLoadingSuccess = true;
				Log.d("webview","openUrl"+url);
				if (postData.isEmpty()) {
					MainActivity.m_webView.loadUrl(url);
				} else {
					MainActivity.m_webView.postUrl(url, postData.getBytes());
				}
			}
		});
	}

	public static boolean isAuthorizedGPSService() {
		return isLocationEnable;
	}

	/**
	 * Takes effect only when the next page finishes loading, through onPageFinished.
	 */
	public static void scrollEnable(boolean enable) {
	   	m_webViewScrollFlg = enable;	
	}

	/**
	 * false keeps the screen on while this window is visible, and true lets it sleep again.
	 */
	public static void setApplicationCanSleep(final boolean canSleep) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (canSleep == true) {
					sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	private final void setAchievement(final int stage) {
	}
	
	private final void setAchievement(final String achievement) {
	}

	//実績表示
	public static void showAchievements() {
	}

	public static void sendActivity(int effect) {
		sActivity.setAchievement(effect);
	}

	public static void sendActivity(String result) {
		sActivity.setAchievement(result);
	}

	/**
	 * Only this method changes pausable, and nothing in this class sets it back to false.
	 */
	public static void setPausable() {
		pausable = true;
	}
}
