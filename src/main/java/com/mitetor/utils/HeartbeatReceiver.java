/*
 * Listens for broadcasts and, when the action equals the app's package name followed by
 * "_heartBeat", starts a new HeartbeatTask given this receiver and the context. Other actions and
 * null intents are ignored.
 */
package com.mitetor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartbeatReceiver extends BroadcastReceiver
{

    public JSONArray array = null;
    public JSONObject object;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String myAction = UluHelper.getPackageName(context) + "_heartBeat";
        if (intent != null)
        {
            final String action = intent.getAction();

            if (myAction.equals(action))
            {
                new HeartbeatTask(this, context).execute();
            }
        }
    }
}
