/*
 * Relays a Samsung IAP product-details reply to a ProductVoQueryListener. Error code 0 passes the
 * product list on, any other code passes its error string, and a missing error object gives a
 * fixed failure text. SamsungPayManager.onProductsReady creates it with itself as that listener,
 * and its onQuerySuccess then prices the ULUProduct entries.
 */
package com.mitetor.samsungpay;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.mitetor.uluinterface.ProductVoQueryListener;

import java.util.ArrayList;

/**
 * Listen product information to compute
 */

public class ProductDetailsListener implements OnGetProductsDetailsListener {

    public final SamsungPayManager manager;
    /**
     * Gets the single outcome call, and may be the same object as manager.
     */
    public final ProductVoQueryListener resultListener;

    public ProductDetailsListener(SamsungPayManager manager, ProductVoQueryListener resultListener) {
        this.manager = manager;
        this.resultListener = resultListener;
    }

    @Override
    public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> productVOS) {
        // Every path here ends in exactly one call to resultListener.
        if (null != errorVO) {
            // 回调函数正常执行，获取错误代码(0 代表无错误)
            if (errorVO.getErrorCode() == 0) {
                // 商品信息成功获取
                resultListener.onQuerySuccess(productVOS);
            } else {
                //商品信息获取失败，显示错误原因
                resultListener.onQueryFail(errorVO.getErrorString());
            }
        } else {
            // 回调函数未正常执行
            resultListener.onQueryFail("_errorVO =null");
        }
    }
}
