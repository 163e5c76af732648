/*
 * Order-check callback: whether an order exists, or an error message.
 */
package com.mitetor.uluinterface;

public interface ULUcheckOrderListenter {
    void onCheckOrderSuccess(boolean hasOrder);
    void onCheckOrderFail(String error);
}
