package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

public class RetryListener implements CompleteListener {
    public final PayManager payManager;

    public RetryListener(PayManager ulupaymentManager) {
        payManager = ulupaymentManager;
    }

    @Override
    public void onComplete() {
        payManager.queryOrderProduct();
    }
}
