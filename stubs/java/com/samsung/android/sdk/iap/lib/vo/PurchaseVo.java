// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: a
// payment made, read from its JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo extends BaseVo {
    private final String purchaseId;
    private final String orderId;
    private final String passThroughParam;
    private final String jsonString;

    public PurchaseVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        setItemId(json.optString("itemId"));
        setIsConsumable(json.optBoolean("isConsumable"));
        purchaseId = json.optString("purchaseId");
        orderId = json.optString("orderId");
        passThroughParam = json.optString("passThroughParam");
        this.jsonString = jsonString;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String dump() {
        return "PurchaseVo: " + jsonString;
    }
}
