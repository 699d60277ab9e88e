/*
 * Splash screen on a white background. When the SDK splash ends, it launches the activity whose
 * fully qualified class name is stored in the k9_splash_string resource, then finishes. If the
 * resource is missing or the class cannot be loaded, it only logs, and the splash activity stays
 * open.
 */
package com.ixnovio.platform.channel;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class SplashActivity extends SFOnlineSplashActivity {
    public static final String TAG = "SplashActivity";

    @Override
    public int getBackgroundColor() {
        //闪屏背景颜色
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        //这个函数是闪屏消失时执行的，启动配置的Activity

    	int resId = getResources().getIdentifier("k9_splash_string", "string", getPackageName());
    	if(resId<=0){
    		Log.e(TAG, "k9_splash_string not configured");
    	}else{
    		String activityString = getResources().getString(resId);
    		Log.w(TAG, activityString+"");
    		try {
				// Class.forName needs the full package path, for example
				// "com.example.MainActivity"; a short name throws ClassNotFoundException.
				Intent intent = new Intent(SplashActivity.this, Class.forName(activityString));
	            startActivity(intent);
	            Log.w(TAG, "startActivity");
	            finish();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}

    }
}
