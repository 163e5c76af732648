// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: the
// result of consuming one purchase, 0 for consumed.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
