package com.mitetor;

import android.view.View;

/**
 * Closes the pay chooser on click. payChooseDialog is created after this listener is attached,
 * so it is read at click time.
 */
public class ClosePayChooseClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public ClosePayChooseClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View view) {
        sdk.payChooseDialog.dismiss();
    }
}
