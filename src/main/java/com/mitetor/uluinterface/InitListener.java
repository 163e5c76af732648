/*
 * Reports the result of initialisation, either success or failure with error text.
 */
package com.mitetor.uluinterface;

public interface InitListener {
    void onInitSuccess();
    void onInitFail(String error);
}
