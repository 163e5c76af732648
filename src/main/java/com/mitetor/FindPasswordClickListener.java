package com.mitetor;

import android.view.View;

/**
 * "Find password" on the login dialog: closes the login dialog and opens the forgot password
 * dialog. Mode 0 (not 1) makes its close button bring the login dialog back.
 */
public class FindPasswordClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public FindPasswordClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        this.sdk.loginDialog.dismiss();
        this.sdk.getmForgetPassword().showForgetPasswordDialog(this.sdk.uluListener, 0);
    }
}
