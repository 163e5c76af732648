/*
 * Copies the protocol checkbox state into SdkBase.loginCheckPending. AgreeClickListener reads that
 * flag to decide whether the agree button may go on to login.
 */
package com.mitetor;

import android.widget.CompoundButton;

public class ProtocolCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ProtocolDialogHandler dialogHandler;

    public ProtocolCheckListener(ProtocolDialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.dialogHandler.sdk.loginCheckPending = isChecked;
    }
}
