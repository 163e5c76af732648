/*
 * Progress listener that drives PayManager's order flow. Start queries the order's product, and a
 * failure passes its message unchanged to onPayFailed. Completion does nothing here.
 */
package com.mitetor;

import com.mitetor.uluinterface.ProgressListener;

public class PayOrderFlowListener implements ProgressListener {
    public final PayManager payManager;

    public PayOrderFlowListener(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override // com.mitetor.uluinterface.ProgressListener
    public void onStart() {
        this.payManager.queryOrderProduct();
    }

    @Override // com.mitetor.uluinterface.ProgressListener
    public void onFail(String err) {
        this.payManager.onPayFailed(err);
    }

    @Override // com.mitetor.uluinterface.ProgressListener
    public void onComplete() {
    }
}
