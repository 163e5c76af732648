// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: a log that
// was not sent.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }
}
