/*
 * Completion callback for a log post through the Aliyun SLS client that only records the outcome.
 * It writes a "success" or "failed" debug line, plus the exception's stack trace on failure.
 * Neither the request nor the result is inspected, and nothing is retried or passed on.
 */
package com.mitetor;

import android.util.Log;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

public class LogUploadCallback implements CompletedCallback<PostLogRequest, PostLogResult> {
    public final SdkBase sdk;

    public LogUploadCallback(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(PostLogRequest postLogRequest, PostLogResult postLogResult) {
        Log.d("logstate==", "success");
    }

    @Override
    public void onFailure(PostLogRequest postLogRequest, LogException e) {
        Log.d("logstate==", "failed");
        e.printStackTrace();
    }
}
