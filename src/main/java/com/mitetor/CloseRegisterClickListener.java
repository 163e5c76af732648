package com.mitetor;

import android.view.View;

/**
 * Close button of the registration dialog: closes it and shows the login dialog again, the
 * reverse of ShowRegisterClickListener.
 */
public class CloseRegisterClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public CloseRegisterClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        this.sdk.registDialog.dismiss();
        this.sdk.loginDialog.show();
    }
}
