package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

/**
 * Receives the login flow result. Both outcomes are ignored, so no reconnect follows a login.
 */
public class OneStoreIgnoreListener implements IapResultListener {

    public final OneStorePay payment;

    public OneStoreIgnoreListener( OneStorePay payment ) {
        this.payment = payment;
    }

    @Override
    public void onResponse(@androidx.annotation.NonNull IapResult iapResult) {
        if (iapResult.isSuccess()) {
        } else {
        }
    }
}
