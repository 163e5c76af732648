/*
 * Runs the progress dialog and product-query steps on the handler's thread: message 5 shows the
 * dialog before a query, message 12 dismisses it and passes the reply to the manager's parser, and
 * other message codes are ignored.
 */
package com.mitetor.gamesberrypay;

import android.os.Handler;
import android.os.Message;

/**
 * 消息回调处理器
 */
final class PayMessageHandler extends Handler {
    private final GamesBerryPayManager payManager;

    public PayMessageHandler(GamesBerryPayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                //查询前显示进度条
                GamesBerryPayManager.getProgressDialog(payManager).show();
                break;
            case 12:
                //查询商品回调
                GamesBerryPayManager.getProgressDialog(payManager).dismiss();
                GamesBerryPayManager.handleProductQuery(payManager, msg);
                break;
        }
    }
}
