/*
 * Steps the activity's web view back through its history, and finishes the activity once the web
 * view cannot go back.
 */
package com.mitetor.ui;

import android.view.View;

public class WebviewBackClickListener implements View.OnClickListener {

    public final WebviewActivity activity;

    public WebviewBackClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (WebviewActivity.getWebView(activity).canGoBack()) {
            WebviewActivity.getWebView(activity).goBack();
        } else {
            activity.finish();
		}
	}
}
