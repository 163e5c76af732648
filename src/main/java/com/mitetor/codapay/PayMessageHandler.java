/*
 * Handles CodaPayManager's product-query messages on the handler's Looper. Message 5 shows the
 * loading dialog, and message 10 dismisses it and parses the reply; other codes are ignored.
 */
package com.mitetor.codapay;

import android.os.Handler;
import android.os.Message;

public class PayMessageHandler extends Handler {
    public final CodaPayManager manager;

    public PayMessageHandler(CodaPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                manager.loadingDialog.show();
                break;
            case 10:
                manager.loadingDialog.dismiss();
                manager.handleProductResponse(msg);
        }
    }

}
