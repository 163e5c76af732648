package com.mitetor.ui;

import android.view.View;

import com.mitetor.uluinterface.LoginActionListener;

/**
 * Starts the bind flow from the prompt dialog.
 */
public class PromptBindListener implements View.OnClickListener {

    public final PromptDialog prompt;

    public final LoginActionListener callback;

    /**
     * Creates the bind listener.
     *
     * @param prompt owning prompt dialog
     * @param callback login callback
     */
    public PromptBindListener(PromptDialog prompt, LoginActionListener callback) {
        this.prompt = prompt;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        PromptDialog.getDialog(prompt).dismiss();
        // The bind choice is reported as onForgotPassword. Unlike the continue path, the activity
        // is left open.
        callback.onForgotPassword();
    }
}
