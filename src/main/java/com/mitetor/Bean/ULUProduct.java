/*
 * Holds one product entry built from a product-list reply. The order flow reads payAmount and
 * payCurrency from it when it creates the order.
 */
package com.mitetor.Bean;

import java.math.BigDecimal;

/**
 * @Description : ULU获取商品信息返回数据类
 */
public class ULUProduct {
    /**
     * The Coda parser builds this as mark plus amount, for example "$" and 4.99 give "$4.99".
     */
    public String displayPrice;                              //显示用货币符号及金额
    /**
     * Parsed from the price string through a double, and sent in the order with toPlainString.
     */
    public BigDecimal payAmount;                                 //支付金额
    public String payCurrency;                               //支付货币
    public String storeProductId;                            //第三方渠道商品Id
    public String uluProductId;                              //ULU的商品ID
    public String uluProductName;                            //ULU后台配置的商品名称
    public String uluStoreTier;

    public String getDisplayPrice() {
        return displayPrice;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public String getUluProductId() {
        return uluProductId;
    }

    public String getUluProductName() {
        return uluProductName;
    }

    public String getUluStoreTier() {
        return uluStoreTier;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public void setUluProductId(String uluProductId) {
        this.uluProductId = uluProductId;
    }

    public void setUluProductName(String uluProductName) {
        this.uluProductName = uluProductName;
    }

    public void setUluStoreTier(String uluStoreTier) {
        this.uluStoreTier = uluStoreTier;
    }
}
