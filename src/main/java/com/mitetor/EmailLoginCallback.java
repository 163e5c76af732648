/*
 * Callback for the email prompt that guest login opens when the device is already bound.
 */
package com.mitetor;

import com.mitetor.uluinterface.LoginActionListener;

public class EmailLoginCallback implements LoginActionListener {
    public final GuestLoginClickListener loginListener;

    public EmailLoginCallback(GuestLoginClickListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override // com.mitetor.uluinterface.LoginActionListener
    public void onCancel() {
        SdkBase sdk = this.loginListener.sdk;
        sdk.loginManager.login(sdk.uluListener, 1, "", "", sdk.loginDialog);
    }

    @Override // com.mitetor.uluinterface.LoginActionListener
    public void onForgotPassword() {
        this.loginListener.sdk.getmBidEmail().getDialog().dismiss();
        this.loginListener.sdk.loginDialog.show();
    }

    @Override // com.mitetor.uluinterface.LoginActionListener
    public boolean canGoBack() {
        return false;
    }
}
