/*
 * Moves from the find-password dialog to the forget-password flow. It dismisses the current
 * dialog, then opens the forget-password dialog on the user-center instance when the user center
 * is marked as entered, or on the regular instance otherwise. Both branches get the same listener
 * and mode.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.UluHelper;

public class ForgetPasswordClickListener implements View.OnClickListener {

    public final FindPasswordDialog dialog;

    public ForgetPasswordClickListener(FindPasswordDialog findPasswordDialog) {
        this.dialog = findPasswordDialog;
    }

    @Override
    public void onClick(View v) {
        FindPasswordDialog.getDialog(this.dialog).dismiss();
        if (UluHelper.isEnterUserCenter()) {
            ULUManager.getInstance().getmForgetPasswordDialoUsercenter().showForgetPasswordDialog(FindPasswordDialog.getListener(this.dialog), FindPasswordDialog.getMode(this.dialog));
        } else {
            ULUManager.getInstance().getmForgetPassword().showForgetPasswordDialog(FindPasswordDialog.getListener(this.dialog), FindPasswordDialog.getMode(this.dialog));
        }
    }
}
