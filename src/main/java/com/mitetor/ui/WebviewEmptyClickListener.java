/*
 * Click listener whose onClick does nothing, so a view given it takes clicks without any effect.
 */
package com.mitetor.ui;

import android.view.View;

public class WebviewEmptyClickListener implements View.OnClickListener {

    public final WebviewActivity activity;

    public WebviewEmptyClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		// do nothing
	}

}
