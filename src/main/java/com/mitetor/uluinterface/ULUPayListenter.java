/*
 * Payment result callback; each outcome carries the order id and extra data.
 */
package com.mitetor.uluinterface;

public interface ULUPayListenter {
    void onPaySuccess(String orderId, String extraData);
    void onPayFail(String orderId, String errorMsg, String extraData);
}
