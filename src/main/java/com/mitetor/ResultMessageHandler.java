/*
 * Main-thread handler for PayManager. Message -2 runs checkOrder with the current dataJson text,
 * and 5 shows the loading dialog. Message 6 dismisses that dialog and passes the message to
 * handleProductMessage. Other codes are ignored.
 */
package com.mitetor;

import android.os.Handler;
import android.os.Message;

public class ResultMessageHandler extends Handler {
    public final PayManager owner;

    public ResultMessageHandler(PayManager owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -2:
                this.owner.checkOrder(this.owner.dataJson.toString());
                return;
            case 5:
                this.owner.loadingDialog.show();
                return;
            case 6:
                this.owner.loadingDialog.dismiss();
                this.owner.handleProductMessage(msg);
                return;
            default:
                return;
        }
    }
}
