/*
 * Click handler that closes the given user center activity by calling finish, whatever view was
 * clicked.
 */
package com.mitetor.ui;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final UserCenterActivity activity;

    public BackClickListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
