/*
 * Callback for a product query: the product list, or an error message.
 */
package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUProduct;

import java.util.List;

public interface ULUGetProductListener {
    void onQuerySuccess(List<ULUProduct> products);
    void onQueryFail(String error);
}
