/*
 * Receives the ProductDetail list from a successful query, or an error string when it fails.
 */
package com.mitetor.uluinterface;

import com.gaa.sdk.iap.ProductDetail;

import java.util.List;

public interface ProductDetailQueryListener {

    void onQuerySuccess(List<ProductDetail> productDetailList);

    void onQueryFail(String error);

}
