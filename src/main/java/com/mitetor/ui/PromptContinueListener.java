package com.mitetor.ui;

import android.view.View;
import android.widget.ImageView;

import com.mitetor.uluinterface.LoginActionListener;
import com.mitetor.utils.UluHelper;

/**
 * Continues bind prompt without binding.
 */
public class PromptContinueListener implements View.OnClickListener {

    public final PromptDialog prompt;

    public final LoginActionListener callback;

    public final ImageView checkbox;

    /**
     * Creates the continue listener.
     *
     * @param prompt owning prompt dialog
     * @param callback login callback
     * @param checkbox prompt checkbox
     */
    public PromptContinueListener(PromptDialog prompt, LoginActionListener callback, ImageView checkbox) {
        this.prompt = prompt;
        this.callback = callback;
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before its activity is finished.
        PromptDialog.getDialog(prompt).dismiss();
        PromptDialog.getActivity(prompt).finish();
        if(!callback.canGoBack()){
            // The tag holds "true" or "false" and the inverse is saved: a checked box (true)
            // stores setBinded(false). This only happens when the checkbox is visible.
            UluHelper.setBinded(!Boolean.valueOf(checkbox.getTag().toString()));
        }
        // Called on both paths, whether or not the checkbox state was saved.
        callback.onCancel();
    }
}
