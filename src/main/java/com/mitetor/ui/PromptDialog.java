/*
 * Shows a non-cancelable dialog that offers to bind the account or to continue, with an optional
 * checkbox. The three click listeners receive this object and read its dialog and activity through
 * the static accessors, and the continue listener also reads the checkbox tag. The callback's
 * canGoBack decides whether the checkbox is shown.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetor.uluinterface.LoginActionListener;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONObject;

/**
 * Dialog prompting the user to bind the account or continue.
 */
public class PromptDialog {

    public String titleText = "";

    public String contentText = "";

    public Activity activity;
    // 加载进度条
    public FullScreenDialog loadingDialog;

    public JSONObject response;

    public int code;

    public String message;

    public LoginActionListener callback;

    public AlertDialog dialog;

    public AlertDialog secondaryDialog;

    public TextView checkboxLabel;
    public ImageView checkbox;

    /**
     * Creates a prompt dialog helper.
     *
     * @param activity owner activity
     * @param loadingDialog loading dialog
     */
    public PromptDialog(Activity activity, FullScreenDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Shows the prompt with the given callback.
     *
     * @param callback login callback
     */
    public void showPrompt(final LoginActionListener callback) {
        this.callback = callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 自定义布局使用组件+
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceUtils2.getLayoutId("ulu_prompt"),null);

        TextView bindButton = v.findViewById(ResourceUtils2.getIdId("tv_prompt_bind"));
        TextView continueButton = v.findViewById(ResourceUtils2.getIdId("tv_prompt_continue"));

        checkbox = v.findViewById(ResourceUtils2.getIdId("iv_check"));
        checkboxLabel = v.findViewById(ResourceUtils2.getIdId("tv_check"));
        // When the callback can go back, the checkbox and its label are hidden.
        // PromptContinueListener then skips writing the bind flag as well.
        if(callback.canGoBack()){
            checkboxLabel.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        }

        builder.setView(v);

        dialog = builder.create();
        // 不允许用户点击空白区域关闭对话框
        dialog.setCanceledOnTouchOutside(false);
        // 不允许用户按返回关闭对话框
        dialog.setCancelable(false);
        // Any exception from show() is swallowed, so the width, tag and listeners below are still
        // set.
        try{
            dialog.show();
        }catch (Exception e){

        }

        DialogUtils.setDialogWidth(dialog,activity,330);
        // The tag must be set before any click, because CheckboxToggleListener and
        // PromptContinueListener both parse it. With the initial false (unchecked), pressing
        // continue calls UluHelper.setBinded(true) when canGoBack is false.
        checkbox.setTag(false);
        continueButton.setOnClickListener(new PromptContinueListener(PromptDialog.this, callback, checkbox));
        bindButton.setOnClickListener(new PromptBindListener(PromptDialog.this, callback));

        checkbox.setOnClickListener(new CheckboxToggleListener(PromptDialog.this, checkbox));
    }

    public static Activity getActivity(PromptDialog promptDialog){return promptDialog.activity;}

    /**
     * This static accessor and the instance getDialog() below return the same field, which
     * showPrompt replaces on each call.
     */
    public static AlertDialog getDialog(PromptDialog promptDialog){return promptDialog.dialog;}

    public LoginActionListener getCallback() {
        return callback;
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
