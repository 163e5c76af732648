/*
 * Ties a payment dialog to its pay manager: the progress dialog closes when the dialog starts or
 * fails, and completion calls the manager's onResume.
 */
package com.mitetor;

import com.mitetor.uluinterface.ProgressListener;

public class PayDialogListener implements ProgressListener
{

    public final BasePayManager owner;

    public PayDialogListener(BasePayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStart()
    {
        owner.progressDialog.dismiss();
    }

    @Override
    public void onComplete() {
        owner.onResume();
    }

    @Override
    public void onFail(String s) {
        owner.progressDialog.dismiss();
    }
}
