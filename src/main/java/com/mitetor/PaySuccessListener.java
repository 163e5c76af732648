/*
 * Completion listener that reports a finished payment by calling PayManager.notifyPaySuccess.
 */
package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

public class PaySuccessListener implements CompleteListener {
    public final PayManager owner;

    public PaySuccessListener(PayManager owner) {
        this.owner = owner;
    }

    @Override // com.mitetor.uluinterface.CompleteListener
    public void onComplete() {
        this.owner.notifyPaySuccess();
    }
}
