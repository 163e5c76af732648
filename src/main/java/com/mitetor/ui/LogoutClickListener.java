/*
 * Click handler for logging out: it closes the user center first, then asks ULUManager to log out
 * with its registered listener and requests init parameters again for this client.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.UluHelper;

public class LogoutClickListener implements View.OnClickListener {
    public final UserCenterActivity activity;

    public LogoutClickListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        ULUManager.getInstance().logout(ULUManager.getInstance().getUluListener());
        ULUManager.getInstance().getInitParam(UluHelper.getClientId(),UluHelper.getGaid(),false);
    }
}
