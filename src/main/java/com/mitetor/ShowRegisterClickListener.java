/*
 * Switches from the login dialog to registration; the login dialog is dismissed before
 * SdkBase.registDialog opens the next one.
 */
package com.mitetor;

import android.view.View;

public class ShowRegisterClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public ShowRegisterClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.sdk.loginDialog.dismiss();
        this.sdk.registDialog();
    }
}
