/*
 * Handles the agree button on the protocol notice. When the read box is ticked, it closes the
 * notice, records protocol version 1 as read and opens the login dialog. Otherwise it only shows a
 * fixed long toast and leaves the notice open.
 */
package com.mitetor;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.mitetor.ui.ToastHelper;
import com.mitetor.utils.UluHelper;

public class AgreeClickListener implements View.OnClickListener {
    public final ProtocolDialogHandler dialogHandler;
    public final Activity activity;

    public AgreeClickListener(ProtocolDialogHandler dialogHandler, Activity activity) {
        this.dialogHandler = dialogHandler;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // loginCheckPending holds the checkbox state, which ProtocolCheckListener writes on every
        // change.
        if (this.dialogHandler.sdk.loginCheckPending) {
            if (this.dialogHandler.sdk.alertDialog != null && this.dialogHandler.sdk.alertDialog.isShowing()) {
                this.dialogHandler.sdk.alertDialog.dismiss();
            }
            // ProtocolDialogHandler skips the notice on later starts only when exactly 1 is
            // stored.
            UluHelper.setHasReadProtocolVersion(1);
            this.dialogHandler.sdk.displayLoginDialogInit(this.activity);
            return;
        }
        ToastHelper.makeText(this.activity, "请阅读并打勾的提示，需要翻译", Toast.LENGTH_LONG).show();
    }
}
