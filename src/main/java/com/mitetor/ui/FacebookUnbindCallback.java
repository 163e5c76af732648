/*
 * Runs after the user confirms a Facebook unbind: it clears the activity's binding flag, then
 * sends the same account request the bind path uses, so the parameters are built with binding
 * false.
 */
package com.mitetor.ui;

import com.mitetor.uluinterface.ActionCallback;

/**
 * facebook解绑事件监听
 */
public class FacebookUnbindCallback implements ActionCallback {

    public final FacebookBindClickListener listener;

    public FacebookUnbindCallback(FacebookBindClickListener facebookBindClickListener) {
        this.listener = facebookBindClickListener;
    }

    @Override
    public void onAction() {
        UserCenterActivity.setBinding(listener.activity, false);
        listener.activity.runRequest(UserCenterActivity.getAccountParams(listener.activity));
    }
}
