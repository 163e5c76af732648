/*
 * Receives the Play Billing SkuDetails list from a query, or an error message.
 */
package com.mitetor.uluinterface;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsQueryListener {

    void onQuerySuccess(List<SkuDetails> skuDetailsList);

    void onQueryFail(String error);

}
