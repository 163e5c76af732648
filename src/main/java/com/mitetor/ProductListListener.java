/*
 * Product-query callback that moves a BasePayManager on. A failed query ends the payment with its
 * message, and a successful one starts order creation.
 */
package com.mitetor;

import com.mitetor.Bean.ULUProduct;
import com.mitetor.uluinterface.ULUGetProductListener;

import java.util.List;

public class ProductListListener implements ULUGetProductListener {
    public final BasePayManager payFlow;

    public ProductListListener(BasePayManager payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public void onQueryFail(String errorMessage) {
        payFlow.onPayFail(errorMessage);
    }

    @Override
    public void onQuerySuccess(List<ULUProduct> skuList) {
        // The returned list is not read; createOrder proceeds whatever it contains.
        payFlow.createOrder();
    }
}
