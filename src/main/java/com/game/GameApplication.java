/*
 * Sets up the analytics SDK with a fixed app id, receiver URL and config name, then the SLS log
 * database, in Application.onCreate so both exist before any activity runs.
 */
package com.game;

import android.app.Application;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.aliyun.sls.android.sdk.SLSDatabaseManager;

public class GameApplication extends Application {  
	public static final String TA_APP_ID = "YOUR_TA_APP_ID";
	private static final String TA_SERVER_URL = "https://receiver.ta.thinkingdata.cn";
	private static final String TA_CONFIG_NAME = "sgdtshmt";
	@Override  
    public void onCreate() {  
		ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(this, TA_APP_ID, TA_SERVER_URL, TA_CONFIG_NAME));
		SLSDatabaseManager.getInstance().setupDB(this.getApplicationContext());
		super.onCreate();  
    }
}
