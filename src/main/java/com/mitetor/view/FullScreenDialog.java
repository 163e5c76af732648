package com.mitetor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mitetor.utils.ResourceUtils2;

/**
 * A no-title, full-screen, match-parent dialog that closes when its container is tapped.
 */
public class FullScreenDialog extends Dialog
{
    public FullScreenDialog(final Context context) {
        super(context);
    }

    public FullScreenDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    private void initWindow(final Context context) {
        this.setCancelable(false);
        final Window window = this.getWindow();
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // platform throws.
        this.requestWindowFeature(1);
        this.setContentView(ResourceUtils2.getLayoutId("ulu_dialog"));
        // Flag 1024 is FLAG_FULLSCREEN, which hides the status bar.
        window.setFlags(1024, 1024);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen.
        attributes.width = -1;
        attributes.height = -1;
        window.setAttributes(attributes);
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
        // The window is set up in onCreate, which runs on the first show.
        this.initWindow(this.getContext());
    }
    
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }
}
