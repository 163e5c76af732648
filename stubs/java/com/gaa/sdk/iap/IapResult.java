// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// the result of a request, 0 for success.
package com.gaa.sdk.iap;

public class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.RESULT_OK;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IapResult{responseCode=" + responseCode + ", message=" + message + "}";
    }
}
