/*
 * Receives the result of a billing flow and routes it to the manager: a successful purchase is
 * prepared for verification, a user cancel cancels the pay, and anything else fails it with the
 * library's debug message.
 */
package com.mitetor.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.mitetor.utils.UluHelper;

import java.util.List;

final class PurchaseUpdateListener implements PurchasesUpdatedListener {

    private final GooglePayManager manager;

    PurchaseUpdateListener(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with no purchases does not pass this check and falls to the failure branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {  //支付成功
            for (Purchase purchase : purchases) {
                // Each purchase becomes the current one in turn, so with several purchases the
                // last one is left in purchase and params.
                GooglePayManager.setPurchase(manager, purchase);

                // Stores the current order id together with this purchase's order id;
                // buildVerifyParams later compares against it to pick the order id to send.
                UluHelper.setPayOrders(GooglePayManager.getOrderJson(manager, GooglePayManager.getOrderId(manager), GooglePayManager.getPurchase(manager).getOrderId()));

                GooglePayManager.setPurchaseRestored(manager,true);

                GooglePayManager.buildVerifyParams(manager, GooglePayManager.getPurchase(manager));

                // onResume sees purchaseRestored set and sends handler message -2.
                manager.onResume();

            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {  //取消支付
            GooglePayManager.cancelPay(manager);
        } else {  //支付失败
            GooglePayManager.notifyPayFail(manager, billingResult.getDebugMessage());
        }
    }
}
