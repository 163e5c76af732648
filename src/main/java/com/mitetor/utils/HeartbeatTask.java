/*
 * Built by HeartbeatReceiver once per matching broadcast. doInBackground sends an event named
 * heartbeat, holding the current uid and the app's package name, through EventReportTask and
 * returns nothing.
 */
package com.mitetor.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.mitetor.EventReportTask;
import com.mitetor.ULUManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one heartbeat of the signed-in user to the backend's event log, off the main thread.
 */
public class HeartbeatTask extends AsyncTask<Void, Void, Void> {
    public final HeartbeatReceiver receiver;
    public final Context context;

    public HeartbeatTask(HeartbeatReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        Map<String, Object> values = new HashMap<>();
        // The uid is read when the task runs, not when the broadcast arrives.
        values.put("uid", UluHelper.getUid());
        values.put("packageName", UluHelper.getPackageName(context));
        new EventReportTask(ULUManager.getInstance(), null, "heartbeat", values).run();
        return null;
    }
}
