/*
 * Handles the guest login button. An unbound device logs in as guest at once with empty
 * credentials. A bound one closes the login dialog and shows the email prompt, with
 * EmailLoginCallback handling its outcome.
 */
package com.mitetor;

import android.view.View;

import com.mitetor.utils.UluHelper;

public class GuestLoginClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public GuestLoginClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.sdk.uluTrackEvent(null, "sdk_login_start", null);
        if (!UluHelper.isBinded()) {
            this.sdk.loginManager.login(this.sdk.uluListener, 1, "", "", this.sdk.loginDialog);
            return;
        }
        this.sdk.loginDialog.dismiss();
        ULUManager.getInstance().getmBidEmail().showPrompt(new EmailLoginCallback(this));
    }
}
