/*
 * Message handler for a BasePayManager that routes the retry, show-dialog and product-reply
 * messages to it.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

public class PayFlowHandler extends Handler {

    public final BasePayManager payFlow;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so this
     * object must be built on a thread that has one.
     */
    public PayFlowHandler(BasePayManager pay) {
        payFlow = pay;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -2:
                // -2 is the retry message: the order request is sent again from the stored params.
                payFlow.requestOrder(payFlow.params.toString());
                break;
            case 5:
                payFlow.progressDialog.show();
                break;
            case 6:
                payFlow.progressDialog.dismiss();
                // The dialog is closed before the product reply is parsed.
                payFlow.handleProductResponse(msg);
                break;
            default:
                break;
        }
    }
}
