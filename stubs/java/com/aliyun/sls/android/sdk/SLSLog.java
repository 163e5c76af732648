// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: its switch
// for the SDK's own log lines.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
