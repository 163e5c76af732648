/*
 * Forwards a product details query result to the listener given at construction. Success passes
 * the product list to onQuerySuccess, and any other result passes "onError===" plus the result
 * text to onQueryFail. OneStorePay passes itself as that listener from onProductsReady.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.mitetor.uluinterface.ProductDetailQueryListener;

import java.util.List;

public class OneStoreProductDetailsListener implements ProductDetailsListener {

    public final OneStorePay payment;
    public final ProductDetailQueryListener callback;

    public OneStoreProductDetailsListener( OneStorePay payment, ProductDetailQueryListener callback ) {
        this.payment = payment;
        this.callback = callback;
    }

    /**
     * 确认产品详情请求返回结果
     */
    @Override
    public void onProductDetailsResponse(@androidx.annotation.NonNull IapResult iapResult,
                                         @androidx.annotation.NonNull List<ProductDetail> products) {
        if (iapResult.isSuccess()) {
            this.callback.onQuerySuccess( products );
        } else {
            this.callback.onQueryFail( "onError===" + iapResult.toString() );
        }
    }
}
