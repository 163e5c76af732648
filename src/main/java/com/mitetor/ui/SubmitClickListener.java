/*
 * Checks the find-password form before submitting. The code must be non-blank, and the new
 * password must be non-blank and at least 8 characters after trimming. The first check that fails
 * shows its toast and stops the click. Only when all checks pass does it call the dialog's submit
 * with the mail.
 */
package com.mitetor.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtils2;

/**
 * 提交发送
 */
public class SubmitClickListener implements View.OnClickListener {

 
    public final FindPasswordDialog dialog;
    public final String mail;

    public SubmitClickListener(FindPasswordDialog findPasswordDialog, String mail) {
        this.dialog = findPasswordDialog;
        this.mail = mail;
    }

    @Override
    public void onClick(View v) {

        if (TextUtils.isEmpty(FindPasswordDialog.getCodeInput(this.dialog).getText().toString().trim())) {
            // The int overload of makeText resolves this resource id itself.
            Toast.makeText(FindPasswordDialog.getActivity(this.dialog), ResourceUtils2.getStringId("ulu_no_verification_code"), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(FindPasswordDialog.getPasswordInput(this.dialog).getText().toString().trim())) {
            Toast.makeText(FindPasswordDialog.getActivity(this.dialog), ResourceUtils2.getStringId("ulu_no_password"), Toast.LENGTH_SHORT).show();
        } else if (FindPasswordDialog.getPasswordInput(this.dialog).getText().toString().trim().length() < 8) {
            Toast.makeText(FindPasswordDialog.getActivity(this.dialog), FindPasswordDialog.getActivity(this.dialog).getString(ResourceUtils2.getStringId("ulu_password_lenth")), Toast.LENGTH_SHORT).show();
        } else {
            FindPasswordDialog.submit(this.dialog, mail);
        }
    }
}
