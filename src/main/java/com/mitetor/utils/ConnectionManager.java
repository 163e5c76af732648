package com.mitetor.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitetor.Bean.TimedText;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the network probes of the init reply: each probe url is traced through PingTraceUtils at
 * once and then every intervalTimer ms, until stop().
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    // The traces run as AsyncTasks, so they are started from the main thread.
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<Runnable> probes = new ArrayList<>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * text is the probe url, timestamp its interval in ms; a missing or non-positive interval
     * probes once.
     */
    public synchronized void startAll(ArrayList<TimedText> list) {
        stop();
        for (final TimedText item : list) {
            if (TextUtils.isEmpty(item.getText())) {
                continue;
            }
            Runnable probe = new Runnable() {
                @Override
                public void run() {
                    String url = item.getText();
                    String host = Uri.parse(url).getHost();
                    // The hops are traced to the probe's host and the result is posted to the url.
                    PingTraceUtils trace = PingTraceUtils.getInstance();
                    trace.startPing(trace.maxTtl, TextUtils.isEmpty(host) ? url : host, url);
                    Long interval = item.getTimestamp();
                    if (interval != null && interval > 0) {
                        handler.postDelayed(this, interval);
                    }
                }
            };
            probes.add(probe);
            handler.post(probe);
        }
    }

    public synchronized void stop() {
        for (Runnable probe : probes) {
            handler.removeCallbacks(probe);
        }
        probes.clear();
    }
}
