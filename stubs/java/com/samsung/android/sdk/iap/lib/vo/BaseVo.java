// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: what
// every item record has.
package com.samsung.android.sdk.iap.lib.vo;

public class BaseVo {
    private String itemId;
    private Boolean isConsumable = Boolean.FALSE;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Boolean getIsConsumable() {
        return isConsumable;
    }

    void setIsConsumable(Boolean isConsumable) {
        this.isConsumable = isConsumable;
    }
}
