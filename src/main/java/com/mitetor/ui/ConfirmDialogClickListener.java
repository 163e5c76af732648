/*
 * Positive-button handler for a confirmation dialog. It dismisses the dialog first and then runs
 * the ActionCallback it was built with, so the action starts only after the dialog is gone.
 */
package com.mitetor.ui;

import android.content.DialogInterface;

import com.mitetor.uluinterface.ActionCallback;

/**
 * 确认按钮：关闭弹窗并执行回调
 */
public class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public final UserCenterActivity activity;
    public final ActionCallback listener;

    public ConfirmDialogClickListener(UserCenterActivity userCenterActivity, ActionCallback actionCallback) {
        this.activity = userCenterActivity;
        this.listener = actionCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.onAction();
    }
}
