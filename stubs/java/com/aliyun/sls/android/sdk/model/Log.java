// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: one log
// entry, its keys and values in order.
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, String> content = new LinkedHashMap<>();

    public void PutContent(String key, String value) {
        content.put(key, value);
    }
}
