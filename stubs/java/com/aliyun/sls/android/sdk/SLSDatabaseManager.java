// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the local
// database that keeps the logs the client could not send.
package com.aliyun.sls.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SLSDatabaseManager {
    private static final SLSDatabaseManager instance = new SLSDatabaseManager();
    private SQLiteDatabase db;

    public static SLSDatabaseManager getInstance() {
        return instance;
    }

    public synchronized void setupDB(Context context) {
        if (db == null) {
            db = context.openOrCreateDatabase("sls_log.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS logs (endpoint TEXT, project TEXT, logstore TEXT, content TEXT, time INTEGER)");
        }
    }

    /** Keeps one log group; false when setupDB has not run. */
    synchronized boolean insert(String endpoint, String project, String logStore, String content) {
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("endpoint", endpoint);
        values.put("project", project);
        values.put("logstore", logStore);
        values.put("content", content);
        values.put("time", System.currentTimeMillis());
        return db.insert("logs", null, values) != -1;
    }
}
