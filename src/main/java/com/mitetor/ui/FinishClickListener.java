/*
 * Same behavior as the back handler: any click on the attached view finishes the user center
 * activity.
 */
package com.mitetor.ui;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {
    public final UserCenterActivity activity;

    public FinishClickListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
