/*
 * Product query listener for PayManager. A successful query moves on to createOrder whatever
 * products it returns, and a failure passes the query's message to onPayFailed.
 */
package com.mitetor;

import com.mitetor.Bean.ULUProduct;
import com.mitetor.uluinterface.ULUGetProductListener;

import java.util.List;

public class ProductQueryCallback implements ULUGetProductListener {
    public final PayManager owner;

    public ProductQueryCallback(PayManager owner) {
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
