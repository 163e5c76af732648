package com.mitetor.ui;

import android.content.DialogInterface;

/**
 * Exit dialog of the pay page: cancel keeps the page open.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public final ThirdPayWebviewActivity activity;

    public CancelClickListener(ThirdPayWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
