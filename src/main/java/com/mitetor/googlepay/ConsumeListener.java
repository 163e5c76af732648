/*
 * Handles the result of consuming a purchase. On success it moves to the listener from
 * getOrderStatusListener: the next restored purchase while any remain, otherwise the pay strategy.
 * On failure it ends a running order check and, unless the pay strategy is the check-order
 * listener, reports the payment as failed.
 */
package com.mitetor.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.mitetor.CheckOrderStatus;

final class ConsumeListener implements ConsumeResponseListener {

    private final GooglePayManager manager;

    ConsumeListener(GooglePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePayManager.getOrderStatusListener(manager).onComplete();
        } else {
            if (GooglePayManager.getCheckOrderStatus(manager) == CheckOrderStatus.HAS_ORDER){
                GooglePayManager.setCheckOrderStatus(manager, CheckOrderStatus.CHECK_END);
                GooglePayManager.getCheckOrderListener(manager).onCheckOrderFail(billingResult.getDebugMessage());
            }
            // This runs after the check above, so a failure during a check with a different
            // strategy reaches both listeners.
            if (GooglePayManager.getPayStrategy(manager) != GooglePayManager.getCheckOrderListenerImpl(manager)){
                GooglePayManager.notifyPayFail(manager, billingResult.getDebugMessage());
            }
        }
    }
}
