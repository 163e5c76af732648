// Stand-in for ThinkingData's Android SDK (TDConfig), which no registry here serves: it keeps the
// settings it is given, one config per name.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    private static final Map<String, TDConfig> configs = new HashMap<>();

    final String appId;
    final String serverUrl;
    final String name;

    TDConfig(String appId, String serverUrl, String name) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.name = name;
    }

    /** The config of this name, made with these values the first time it is asked for. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl, String name) {
        TDConfig config = configs.get(name);
        if (config == null) {
            config = new TDConfig(appId, serverUrl, name);
            configs.put(name, config);
        }
        return config;
    }
}
