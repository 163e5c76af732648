/*
 * Login screen hooks for forgot password, whether back is allowed, and cancel.
 */
package com.mitetor.uluinterface;

public interface LoginActionListener {
    void onForgotPassword();
    boolean canGoBack();
    void onCancel();
}
