package com.mitetor;

import android.os.Handler;
import android.os.Message;

/**
 * 5 shows the loading dialog. 7 closes it and handles the reply posted by CountryQueryRunnable.
 */
public class InitManagerHandler extends Handler {
    public final ULUPaymentManager initManager;

    public InitManagerHandler(ULUPaymentManager ulupaymentManager) {
        initManager = ulupaymentManager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 5:
                initManager.loadingDialog.show();
                return;
            case 7:
                initManager.loadingDialog.dismiss();
                initManager.handleProductResponse(message);
                return;
            default:
                return;
        }
    }
}
