// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// the purchases owned and not consumed.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases);
}
