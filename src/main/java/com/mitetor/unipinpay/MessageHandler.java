/*
 * Receives messages on the handler's looper thread: code 5 shows the shared loading dialog, and
 * code 11 dismisses it and hands the product-query reply in msg.obj to UniPinPay for parsing.
 */
package com.mitetor.unipinpay;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {
    public final UniPinPay owner;

    public MessageHandler(UniPinPay owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 11: product list response arrived, 5: show the loading dialog
        switch (msg.what) {
            case 11:
                UniPinPay.getDialog(owner).dismiss();
                UniPinPay.onProductMessage(owner, msg);
                break;
            case 5:
                UniPinPay.getDialog(owner).show();
                break;
        }
    }
}
