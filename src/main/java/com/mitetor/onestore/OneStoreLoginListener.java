package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

/**
 * Receives the login flow result: a login reconnects the client, so setup finishes again; a failed
 * one reports init failure to the setup listener.
 */
public class OneStoreLoginListener implements IapResultListener {

    public final OneStorePay payment;

    public OneStoreLoginListener( OneStorePay payment ) {
        this.payment = payment;
    }

    @Override
    public void onResponse(@androidx.annotation.NonNull IapResult iapResult) {
        if (iapResult.isSuccess()) {
            OneStorePay.connectClient( payment );
        } else {
            OneStorePay.getOrderCallback( payment ).onInitFail( "init failed" );
        }
    }
}
