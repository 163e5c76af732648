/*
 * Records the billing connection state on the manager and reports it to the init callback. The
 * state is "0" after a successful setup and "-3" after a failed setup or a lost connection;
 * querySkuDetails checks this value before querying.
 */
package com.mitetor.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

final class BillingStateListener implements BillingClientStateListener {

    private final GooglePayManager manager;

    BillingStateListener(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The status is set before the callback, so code run from onInitSuccess already sees
            // "0".
            GooglePayManager.setBillingStatus(manager,"0");
            GooglePayManager.getOrderCallback(manager).onInitSuccess();
        } else {
            GooglePayManager.setBillingStatus(manager,"-3");
            GooglePayManager.getOrderCallback(manager).onInitFail(GooglePayManager.getBillingStatus(manager));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        GooglePayManager.setBillingStatus(manager,"-3");
        GooglePayManager.getOrderCallback(manager).onInitFail(GooglePayManager.getBillingStatus(manager));
    }
}
