/*
 * Carries what a caller gives to start a purchase: the product id that is queried, and extraData,
 * which is sent with the order and handed back to the pay listener.
 */
package com.mitetor.Bean;

public class ULUOrder {
    public String extraData;               //自定义数据，用于回调透传
    public String uluProductId;            //ULU后台配置的商品Id

    public String getExtraData() {
        return extraData;
    }

    public String getUluProductId() {
        return uluProductId;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setUluProductId(String uluProductId) {
        this.uluProductId = uluProductId;
    }
}
