package com.mitetor.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Confirms a JS alert/confirm dialog.
 */
public class JsResultConfirmListener implements DialogInterface.OnClickListener {

    public final WebviewActivity.WebChromeClientImpl owner;

    public final JsResult jsResult;

    /**
     * Creates the confirm listener.
     *
     * @param owner owning chrome client
     * @param jsResult JS result to confirm
     */
    public JsResultConfirmListener(WebviewActivity.WebChromeClientImpl owner, JsResult jsResult) {
        this.owner = owner;
        this.jsResult = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resolves the pending JS dialog so the page's alert or confirm call returns; which button
        // was pressed is not looked at.
        jsResult.confirm();
    }
}
