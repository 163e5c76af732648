/*
 * Handler that drives a PaymentManager's dialog from messages. A what of 5 shows
 * progressHolder.dialog, and 9 dismisses it and hands the same message to handleProductResponse.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {
    public final PaymentManager progressHolder;

    public ProgressHandler(PaymentManager progressHolder) {
        this.progressHolder = progressHolder;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other what value is ignored.
        switch (msg.what) {
            case 5:
                progressHolder.dialog.show();
                break;
            case 9:
                progressHolder.dialog.dismiss();
                progressHolder.handleProductResponse(msg);
                break;
        }
    }
}
