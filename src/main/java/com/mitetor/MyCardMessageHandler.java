/*
 * Turns the manager's product-query messages into UI steps on its loading dialog, so the
 * background query never touches views itself.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

/**
 * 5 shows the loading dialog. 7 closes it and handles the reply posted by MyCardProductQueryRunnable.
 */
public class MyCardMessageHandler extends Handler {
    public final ULUPaymentManager manager;

    public MyCardMessageHandler(ULUPaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 5:
                manager.loadingDialog.show();
                return;
            case 7:
                manager.loadingDialog.dismiss();
                // Dismissal comes first, so the dialog is closed before the reply is parsed.
                manager.handleProductResponse(message);
                return;
            default:
                return;
        }
    }
}
