/*
 * Closes the bind-mail screen: any click on the view this listener is attached to finishes the
 * activity it was given.
 */
package com.mitetor.ui;

import android.view.View;

public class BindMailCloseListener implements View.OnClickListener {

    public final BindMailActivity activity;

    public BindMailCloseListener(BindMailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
