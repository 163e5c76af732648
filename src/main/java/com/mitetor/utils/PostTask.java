package com.mitetor.utils;

import org.json.JSONObject;

/**
 * Uploads one finished trace to the address the trace was started with.
 */
public class PostTask implements Runnable {
    public final PingTraceUtils owner;
    public final JSONObject trace;

    public PostTask(PingTraceUtils owner, JSONObject trace) {
        this.owner = owner;
        this.trace = trace;
    }

    @Override
    public void run() {
        // An empty reply only means the upload was lost; the next probe sends a new trace.
        String reply = HttpUtils.sendJsonPost(trace.toString(), owner.address, false);
        Logger.getInstance().debug("PostTask", reply);
    }
}
