/*
 * Click listener that dismisses the held FullScreenDialog; FullScreenDialog attaches it to its
 * "container" view, so a tap there closes the dialog.
 */
package com.mitetor.view;

import android.view.View;

public class DialogDismissListener implements View.OnClickListener
{
    public final FullScreenDialog dialog;
    public DialogDismissListener(final FullScreenDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
    }
}
