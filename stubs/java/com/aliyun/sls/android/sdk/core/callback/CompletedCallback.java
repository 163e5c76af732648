// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the result
// callback of an asynchronous request.
package com.aliyun.sls.android.sdk.core.callback;

import com.aliyun.sls.android.sdk.LogException;

public interface CompletedCallback<Request, Result> {
    void onSuccess(Request request, Result result);

    void onFailure(Request request, LogException exception);
}
