// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// the result of a flow.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
