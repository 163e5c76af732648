/*
 * Builds and posts one signed event report as a Runnable, so the network call runs on whichever
 * thread runs it. The request holds the role fields, the game id, the event name, the event values
 * as a JSON string, a millisecond timestamp and a signature over the fields added before it.
 */
package com.mitetor;

import android.text.TextUtils;

import com.mitetor.Bean.ULURole;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReportTask implements Runnable {
    public final SdkBase sdk;
    public final String eventName;
    public final ULURole role;
    public final Map eventValues;

    public EventReportTask(SdkBase sdk, ULURole role, String eventName, Map eventValues) {
        this.sdk = sdk;
        this.role = role;
        this.eventName = eventName;
        this.eventValues = eventValues;
    }

    @Override
    public void run() {
        JSONObject reqObj = new JSONObject();
        try {
            // With no role, the four role fields are sent as empty strings, so the request has the
            // same keys either way.
            if (role != null) {
                reqObj.put("roleId", role.getRoleId());
                reqObj.put("roleName", role.getRoleName());
                reqObj.put("serverId", role.getServerId());
                reqObj.put("serverName", role.getServerName());
            } else {
                reqObj.put("roleId", "");
                reqObj.put("roleName", "");
                reqObj.put("serverId", "");
                reqObj.put("serverName", "");
            }
            reqObj.put("gameId", UluHelper.getClientId());
            reqObj.put("eventName", eventName);

            JSONObject eventValuesObj = new JSONObject();

            if (eventValues != null) {
                for (Object entry : eventValues.keySet()) {
                    // Every key must be a String: any other key type throws ClassCastException,
                    // which the JSONException handler below does not catch.
                    String key = (String) entry;
                    eventValuesObj.put(key, eventValues.get(key));
                }
                reqObj.put("eventValue", eventValuesObj.toString());
            } else {
                reqObj.put("eventValue", "");
            }


            final long timestamp = System.currentTimeMillis();//从1970.1.1到现在的毫秒数
            reqObj.put("timestamp", timestamp);

            // Signing runs after every other field is in place and before signature is put, so the
            // object passed to sign has no signature field yet.
            String mySignature = SignUtils.sign(reqObj,timestamp);

            reqObj.put("signature", mySignature);

            // The post is skipped when HttpUtils.baseUrl is null or empty.
            if (!TextUtils.isEmpty(HttpUtils.baseUrl))
                HttpUtils.sendJsonPost(reqObj.toString(), HttpUtils.logAddPath, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
