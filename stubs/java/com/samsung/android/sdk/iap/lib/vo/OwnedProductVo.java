// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: a
// purchase owned and not yet consumed.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends BaseVo {
    private String purchaseId;
    private String paymentId;
    private String passThroughParam;
    private String jsonString;

    public OwnedProductVo() {
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPassThroughParam(String passThroughParam) {
        this.passThroughParam = passThroughParam;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
