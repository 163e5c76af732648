// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: a
// product on sale, read from its JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        setItemId(json.optString("itemId"));
        setIsConsumable(json.optBoolean("isConsumable"));
    }
}
