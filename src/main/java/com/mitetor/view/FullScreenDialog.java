/*
 * Dialog that, on creation, drops its title, uses the "ulu_dialog" layout, hides the status bar
 * and fills the screen. It cannot be cancelled, so the only way out in this code is a tap on its
 * "container" view, which dismisses it through DialogDismissListener. show and dismiss check
 * isShowing, so calling either one twice in a row does nothing the second time.
 */
package com.mitetor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mitetor.utils.ResourceUtils2;

public class FullScreenDialog extends Dialog
{
    public FullScreenDialog(final Context context) {
        super(context);
    }

    public FullScreenDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    private void initWindow(final Context context) {
        // Not cancelable: the back key and outside touches do not close the dialog.
        this.setCancelable(false);
        final Window window = this.getWindow();
        // It must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtils2.getLayoutId("ulu_dialog"));
        // FLAG_FULLSCREEN hides the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // The window fills the screen.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // findViewById works here only because setContentView has already run above.
        this.findViewById(ResourceUtils2.getIdId("container")).setOnClickListener(new DialogDismissListener(this));
    }
    
    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate on the first show, so the window setup happens then and not in the
        // constructors.
        this.initWindow(this.getContext());
    }
    
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }
}
