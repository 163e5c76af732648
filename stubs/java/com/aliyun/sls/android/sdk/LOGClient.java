// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the client.
// There is no log service to reach here, so every post ends in onFailure; with caching on, the log
// group is first kept in the SLSDatabaseManager database.
package com.aliyun.sls.android.sdk;

import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

public class LOGClient {
    private static final String TAG = "LOGClient";
    private final String endpoint;
    private final PlainTextAKSKCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }

    public void asyncPostLog(final PostLogRequest request, final CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = request.logGroup.toJsonString();
                boolean kept = conf.cachable && SLSDatabaseManager.getInstance().insert(endpoint, request.project, request.logStoreName, content);
                if (SLSLog.enabled) {
                    Log.d(TAG, request.project + "/" + request.logStoreName + " " + content);
                }
                callback.onFailure(request, new LogException("no log service here: " + endpoint + " not reached"
                        + (kept ? ", log group kept in the database" : "")));
            }
        }).start();
    }
}
