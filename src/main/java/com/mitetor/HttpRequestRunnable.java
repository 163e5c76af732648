/*
 * Worker job that posts a payload to the configuration server. It returns the raw response to
 * SdkBase's handler as message 6, where DialogMessageHandler passes it to handleInitResponse.
 */
package com.mitetor;

import android.os.Message;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtils2;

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
        // A non-empty "sandbox_new_init_config_url" resource replaces configUrl first, for every
        // type. Type 14 then posts to "/sumChannel" under it.
        String initUrl = ResourceUtils2.getString(this.sdk.activity, "sandbox_new_init_config_url");
        // The override is written back into the static HttpUtils.configUrl, so it also changes the
        // URL that any later caller sees.
        HttpUtils.configUrl = TextUtils.isEmpty(initUrl) ? HttpUtils.configUrl : initUrl;
        if (this.requestType == 14) {
            jsonResult = HttpUtils.sendJsonPost(this.payload, HttpUtils.configUrl + "/sumChannel", false);
        } else {
            jsonResult = HttpUtils.sendJsonPost(this.payload, HttpUtils.configUrl, false);
        }
        // The message is sent with whatever sendJsonPost returned, so the handler runs once per
        // request, including when the reply is empty.
        Message notification = Message.obtain();
        notification.what = 6;
        notification.obj = jsonResult;
        this.sdk.handler.sendMessage(notification);
    }
}
