/*
 * Receives the result of the update-or-install flow launched by OneStorePay. Success starts a new
 * client connection, and any failure is ignored.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

public class OneStoreConnectListener implements IapResultListener {

    public final OneStorePay payment;

    public OneStoreConnectListener( OneStorePay payment ) {
        this.payment = payment;
    }

    @Override
    public void onResponse(@androidx.annotation.NonNull IapResult iapResult) {
        if (iapResult.isSuccess()) {
            OneStorePay.connectClient( payment );
        }
    }
}
