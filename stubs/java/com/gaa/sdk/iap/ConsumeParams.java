// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// which purchase to consume.
package com.gaa.sdk.iap;

public class ConsumeParams {
    final PurchaseData purchaseData;

    private ConsumeParams(Builder builder) {
        purchaseData = builder.purchaseData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PurchaseData purchaseData;

        public Builder setPurchaseData(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(this);
        }
    }
}
