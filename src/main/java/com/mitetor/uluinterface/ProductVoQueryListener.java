/*
 * Receives the Samsung IAP ProductVo list from a query, or an error message.
 */
package com.mitetor.uluinterface;

import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.List;

public interface ProductVoQueryListener {

    void onQuerySuccess(List<ProductVo> itemList);

    void onQueryFail(String error);

}
