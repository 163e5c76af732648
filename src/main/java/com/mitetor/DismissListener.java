/*
 * Progress callback that closes the PayManager's loading dialog when the tracked step starts or
 * fails.
 */
package com.mitetor;

import com.mitetor.uluinterface.ProgressListener;

public class DismissListener implements ProgressListener {
    public final PayManager payManager;

    public DismissListener(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public void onStart() {
        payManager.loadingDialog.dismiss();
    }

    /**
     * Left empty: completion does not touch the dialog.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onFail(String message) {
        payManager.loadingDialog.dismiss();
    }
}
