/*
 * Main-thread handler for SdkBase. Message 5 shows the progress dialog. Message 6, posted by
 * HttpRequestRunnable with the raw response string as obj, dismisses the dialog and passes that
 * string to handleInitResponse. Other codes are ignored.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

public class DialogMessageHandler extends Handler {
    public final SdkBase sdk;

    public DialogMessageHandler(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                this.sdk.progressDialog.show();
                return;
            case 6:
                this.sdk.progressDialog.dismiss();
                this.sdk.handleInitResponse((String) msg.obj);
                return;
            default:
                return;
        }
    }
}
