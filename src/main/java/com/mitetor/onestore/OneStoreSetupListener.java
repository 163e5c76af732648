/*
 * Turns the PurchaseClient connection result into the next step of OneStorePay's setup. Success
 * runs verifySetup, code 10 starts the login flow, code 11 starts the update-or-install flow, and
 * anything else reports init failure to the order callback. A lost service connection starts a new
 * connection at once.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClientStateListener;

public class OneStoreSetupListener implements PurchaseClientStateListener {

    public final OneStorePay payment;

    public OneStoreSetupListener( OneStorePay payment ) {
        this.payment = payment;
    }

    /**
     * 与服务断开连接时调用，重新启动连接
     */

    @Override
    public void onServiceDisconnected() {
        OneStorePay.connectClient( payment );
    }

    @Override
    public void onSetupFinished(@androidx.annotation.NonNull IapResult iapResult) {
        if (iapResult.isSuccess()) {
            OneStorePay.runSetupCheck( payment );
        } else if (iapResult.getResponseCode() == 10) {    // 需要登录
            OneStorePay.startLoginFlow( payment );

        } else if (iapResult.getResponseCode() == 11) {    // 需要更新
            OneStorePay.onUpdateRequired( payment );
        } else {
            OneStorePay.getOrderCallback( payment ).onInitFail( "init failed" );
        }
    }
}
