/*
 * Handles closing the ForgetPasswordPresenter dialog. It always dismisses the dialog, and outside
 * the user center it reopens ULUManager's login dialog unless the mode is 1, so binding closes
 * without going back to login.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.UluHelper;

public class DismissLoginClickListener implements View.OnClickListener {

    public final int mode;
    public final ForgetPasswordPresenter dialog;

    public DismissLoginClickListener(ForgetPasswordPresenter dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
	public void onClick(View v) {
        ForgetPasswordPresenter.getDialog(dialog).dismiss();

        if (UluHelper.isEnterUserCenter()) {
            return;
        } else {
            if (mode != 1) {
                ULUManager.getInstance().getmLoginDialog().show();
            }
        }
    }
}
