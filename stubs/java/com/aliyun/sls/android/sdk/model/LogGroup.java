// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the logs of
// one post, under a topic and a source.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    /** The group as JSON: topic, source and its logs. */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("__topic__", topic);
            json.put("__source__", source);
            JSONArray array = new JSONArray();
            for (Log log : logs) {
                array.put(new JSONObject(log.content));
            }
            json.put("__logs__", array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
