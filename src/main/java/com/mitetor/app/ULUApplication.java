/*
 * Sets up the Aliyun SLS log database with the application context when the process's Application
 * is created.
 */
package com.mitetor.app;

import android.app.Application;

import com.aliyun.sls.android.sdk.SLSDatabaseManager;

public class ULUApplication extends Application {
    @Override
    public synchronized void onCreate() {
        super.onCreate();
        SLSDatabaseManager.getInstance().setupDB(getApplicationContext());
    }
}
