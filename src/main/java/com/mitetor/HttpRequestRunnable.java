package com.mitetor;

import android.os.Message;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtils2;

/**
 * Posts the init payload off the main thread and returns the raw response to the SDK's handler as
 * what 6.
 */
public class HttpRequestRunnable implements Runnable {
    public final SdkBase sdk;
    public final int requestType;
    public final String payload;

    public HttpRequestRunnable(SdkBase sdk, int requestType, String payload) {
        this.sdk = sdk;
        this.requestType = requestType;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public void run() {
        String jsonResult;
        // Type 14 posts to "/sumChannel" under the current configUrl. Any other type first lets a
        // non-empty "sandbox_new_init_config_url" resource replace configUrl.
        if (this.requestType == 14) {
            jsonResult = HttpUtils.sendJsonPost(this.payload, HttpUtils.configUrl + "/sumChannel", false);
        } else {
            String initUrl = ResourceUtils2.getString2(this.sdk.activity, "sandbox_new_init_config_url");
            // The override lands in the static HttpUtils.configUrl, so every later request, type
            // 14 included, uses it.
            HttpUtils.configUrl = TextUtils.isEmpty(initUrl) ? HttpUtils.configUrl : initUrl;
            jsonResult = HttpUtils.sendJsonPost(this.payload, HttpUtils.configUrl, false);
        }
        Message notification = Message.obtain();
        notification.what = 6;
        notification.obj = jsonResult;
        this.sdk.handler.sendMessage(notification);
    }
}
