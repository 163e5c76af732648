/*
 * Holds one payment's token, order number, product id, notify URL and a verified flag as a plain
 * mutable bean. Every field is public and can also be read and written through its getter and
 * setter. verified starts false and changes only through setVerified or a direct write to the
 * field.
 */
package com.mitetor.Bean;

public class PayParams {
    public String token;
    public String orderNo;
    public String productId;
    /**
     * 回调地址
     */
    public String notifyUrl;
    /**
     * 是否验证成功
     */
    public boolean verified = false;

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getToken() {
        return token;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getProductId() {
        return productId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
