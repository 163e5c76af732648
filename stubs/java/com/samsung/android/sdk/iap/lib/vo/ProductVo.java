// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: a
// product on sale, read from its JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo extends BaseVo {
    private Double itemPrice;
    private String itemPriceString;
    private String currencyCode;

    public ProductVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        setItemId(json.optString("itemId"));
        setIsConsumable(json.optBoolean("isConsumable"));
        itemPrice = json.optDouble("itemPrice");
        itemPriceString = json.optString("itemPriceString");
        currencyCode = json.optString("currencyCode");
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
