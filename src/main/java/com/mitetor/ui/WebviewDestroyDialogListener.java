/*
 * Dialog button handler that destroys the popup web view, reached through the chrome client's
 * owner, and then dismisses the dialog whichever button was pressed.
 */
package com.mitetor.ui;

import android.content.DialogInterface;

public class WebviewDestroyDialogListener implements DialogInterface.OnClickListener {

    public final WebviewActivity.WebChromeClientImpl owner;

    public WebviewDestroyDialogListener(WebviewActivity.WebChromeClientImpl owner) {
        this.owner = owner;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		//删除弹出窗口
		WebviewActivity.getPopupWebView(owner.owner).destroy();
		dialog.dismiss();
	}

}
