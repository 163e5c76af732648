// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// the result of consuming a purchase.
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
