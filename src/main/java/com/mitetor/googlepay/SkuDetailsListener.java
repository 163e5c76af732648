/*
 * Adapts the billing library's SKU details reply to SkuDetailsQueryListener: it reports success
 * only for a non-null, OK result with a non-empty list, and failure otherwise.
 */
package com.mitetor.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitetor.uluinterface.SkuDetailsQueryListener;

import java.util.List;

final class SkuDetailsListener implements SkuDetailsResponseListener {

    private final SkuDetailsQueryListener listener;
    private final GooglePayManager manager;

    /**
     * The listener is the one passed to querySkuDetails, so the reply goes back to that caller.
     */
    SkuDetailsListener(GooglePayManager manager, SkuDetailsQueryListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            listener.onQuerySuccess(skuDetailsList);
        } else {
            // The failure message is the library's debug message, or a fixed text when the result
            // itself is null.
            listener.onQueryFail(billingResult != null ? billingResult.getDebugMessage() : "billing result is null");
        }
    }
}
