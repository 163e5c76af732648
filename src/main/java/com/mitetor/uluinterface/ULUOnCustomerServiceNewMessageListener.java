package com.mitetor.uluinterface;

/**
 * Invoked when there is a new customer service message to read.
 */
public interface ULUOnCustomerServiceNewMessageListener {
    void onCustomerServiceNewMessage();
}
