package com.mitetor.ui;

import android.content.DialogInterface;

/**
 * Exit dialog of the pay page: confirm closes the page.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ThirdPayWebviewActivity activity;

    public ConfirmClickListener(ThirdPayWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
