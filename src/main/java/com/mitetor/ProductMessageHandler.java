/*
 * Runs product-query messages on the handler's thread for a P99 manager: message 5 shows the
 * progress dialog, message 8 hides it and passes the response on, and other codes are ignored.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

public class ProductMessageHandler extends Handler
{

    public final P99PayManager owner;

    public ProductMessageHandler(P99PayManager manager) {
        this.owner = manager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch(msg.what) {
            case 5:
                owner.progressDialog.show();
                break;
            case 8:
                owner.progressDialog.dismiss();
                owner.handleProductResponse(msg);
                break;
            default:break;
        }
    }
}
