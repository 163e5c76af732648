/*
 * Lets the worker thread reach the manager's dialog through messages: 5 shows the dialog; 12
 * dismisses it and parses the product reply in msg.obj; other codes are ignored.
 */
package com.mitetor.razerpay;

import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {
    public final RazerPayManager manager;

    public ProgressHandler(RazerPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                RazerPayManager.getDialog(manager).show();
                break;
            case 12:
                RazerPayManager.getDialog(manager).dismiss();
                RazerPayManager.forwardQueryResult(manager, msg);
                break;
        }
    }
}
