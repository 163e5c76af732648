/*
 * Closes the change-password screen: each click on the attached view calls finish on the activity
 * passed to the constructor.
 */
package com.mitetor.ui;

import android.view.View;

public class ChangePasswordCloseListener implements View.OnClickListener {

    public final ChangePasswordActivity activity;

    public ChangePasswordCloseListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
