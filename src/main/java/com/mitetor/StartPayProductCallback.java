/*
 * Product query listener for the start of a PayManager payment. Success, with any product list,
 * continues to createOrder, and failure hands its message to onPayFailed.
 */
package com.mitetor;

import com.mitetor.Bean.ULUProduct;
import com.mitetor.uluinterface.ULUGetProductListener;

import java.util.List;

public class StartPayProductCallback implements ULUGetProductListener {
    public final PayManager owner;

    public StartPayProductCallback(PayManager owner) {
        this.owner = owner;
    }

    @Override // com.mitetor.uluinterface.ULUGetProductListener
    public void onQueryFail(String err) {
        this.owner.onPayFailed(err);
    }

    @Override // com.mitetor.uluinterface.ULUGetProductListener
    public void onQuerySuccess(List<ULUProduct> products) {
        this.owner.createOrder();
    }
}
