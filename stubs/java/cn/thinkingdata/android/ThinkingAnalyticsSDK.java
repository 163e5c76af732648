// Stand-in for ThinkingData's Android SDK (ThinkingAnalyticsSDK), which no registry here serves. It
// keeps the account, the super properties and every tracked event, and logs each one; it sends
// nothing, as there is no ThinkingData receiver here.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    // One instance per app id, whether it is reached through a config or through the app id
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private final TDConfig config;
    private final List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    // Events kept here, as none can be sent
    private final List<JSONObject> events = new ArrayList<>();
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /** The instance of this app id; a new one (with no server) if none was made from a config. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        return sdk != null ? sdk : sharedInstance(new TDConfig(appId, null, appId));
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        autoTrackTypes.clear();
        autoTrackTypes.addAll(eventTypeList);
        Log.i(TAG, "auto track " + autoTrackTypes + " (" + config.name + ")");
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public synchronized void setSuperProperties(JSONObject superProperties) {
        try {
            for (Iterator<String> keys = superProperties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                this.superProperties.put(key, superProperties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "super properties not set", e);
            return;
        }
        Log.i(TAG, "super properties " + this.superProperties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject(superProperties.toString());
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, properties.get(key));
                }
            }
            JSONObject event = new JSONObject();
            event.put("#event_name", eventName);
            event.put("#account_id", accountId);
            event.put("#time", System.currentTimeMillis());
            event.put("properties", merged);
            events.add(event);
            Log.i(TAG, "track " + event + " (kept, not sent to " + config.serverUrl + ")");
        } catch (JSONException e) {
            Log.e(TAG, "event " + eventName + " not tracked", e);
        }
    }
}
