/*
 * Dialog button handler that only dismisses the dialog the click came from, whichever button was
 * pressed.
 */
package com.mitetor.ui;

import android.content.DialogInterface;

/**
 * 关闭弹窗事件监听
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    public final UserCenterActivity activity;

    public DismissDialogListener(UserCenterActivity userCenterActivity) {
        this.activity = userCenterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
