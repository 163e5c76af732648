// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// one product, read from its JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private final JSONObject json;

    public ProductDetail(String jsonDetail) throws JSONException {
        this.json = new JSONObject(jsonDetail);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /** The price as a plain number, e.g. "1100". */
    public String getPrice() {
        return json.optString("price");
    }
}
