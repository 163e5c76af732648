// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the result of
// a post the service took. None is made here, as nothing can be sent.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
