/*
 * Runs when a Google unbind is confirmed: it sets the activity's binding flag to false and sends
 * the account request, whose parameters are then built for an unbind.
 */
package com.mitetor.ui;

import com.mitetor.uluinterface.ActionCallback;

/**
 * google解绑事件监听
 */
public class GoogleUnbindCallback implements ActionCallback {

    public final GoogleBindClickListener listener;

    public GoogleUnbindCallback(GoogleBindClickListener googleBindClickListener) {
        this.listener = googleBindClickListener;
    }

    @Override
    public void onAction() {
        UserCenterActivity.setBinding(listener.activity, false);
        listener.activity.runRequest(UserCenterActivity.getAccountParams(listener.activity));
    }
}
