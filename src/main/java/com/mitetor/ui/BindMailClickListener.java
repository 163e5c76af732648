package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.UluHelper;

/**
 * 绑定邮箱: opens the mail step on the user-center instance, mode 1 (bind a mail). An account that
 * already logs in by mail (register type 2) gets mode 0 (new password for that mail).
 */
public class BindMailClickListener implements View.OnClickListener {

    public final UserCenterActivity activity;

    public BindMailClickListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int mode = UluHelper.getRegisterType() == 2 ? 0 : 1;
        ULUManager.getInstance().getmForgetPasswordDialoUsercenter().showForgetPasswordDialog(activity, mode);
    }
}
