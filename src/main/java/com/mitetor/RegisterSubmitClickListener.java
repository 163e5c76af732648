/*
 * Validates the registration form when submitted: agreement tag, email, both passwords and captcha
 * are read from the SDK's views and checked in turn, with a toast at the first failure. Only a
 * form that passes every check reaches gameDialog.submit along with the register dialog.
 */
package com.mitetor;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtils2;

/**
 * Validates the registration form and submits it to the game dialog as request type 2.
 */
public class RegisterSubmitClickListener implements View.OnClickListener {
    public final SdkBase sdk;
    /**
     * Starts empty, and onClick neither reads nor writes it.
     */
    public String cachedEmail;
    public String cachedPassword;

    public RegisterSubmitClickListener(SdkBase sdk) {
        this.sdk = sdk;
        cachedEmail = "";
        cachedPassword = "";
    }

    @Override
    public void onClick(View view) {
        //判断用户是否已同意使用协议再进行下一步操作。

        if (sdk.checkImg.getTag().toString().equals("0")) {
            // Reached when the check image's tag is "0"; any other tag lets the form through.
            Toast.makeText(sdk.activity, ResourceUtils2.getStringId("ulu_please_agree_agreement"), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Inputs are trimmed, so spaces around the email or passwords are dropped before
            // checks and submission.
            String inputEmail = sdk.userNameInput.getText().toString().trim();

            String password = sdk.userPasswordInput.getText().toString().trim();
            String confirmPassword = sdk.userPasswordConfirmInput.getText().toString().trim();
            String captcha = sdk.verifyCode.getText().toString().trim();

            // Local part of word characters, dots and hyphens, then dotted domain labels or a
            // bracketed IPv4 prefix, then 2 to 4 letters or 1 to 3 digits, so a 5-letter last
            // label fails.
            String regex = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

            boolean isMail = inputEmail.matches(regex);

            if (isMail) {
                // Checks stop at the first failure, in this order: passwords match, length at
                // least 8, captcha present.
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(sdk.activity, sdk.activity.getString(ResourceUtils2.getStringId("ulu_password_inconsistent")), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Trimmed length counts: "1234567" is refused, "12345678" passes.
                if (password.length() < 8) {
                    Toast.makeText(sdk.activity, sdk.activity.getString(ResourceUtils2.getStringId("ulu_password_lenth")), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (captcha.isEmpty()) {
                    Toast.makeText(sdk.activity, sdk.activity.getString(ResourceUtils2.getStringId("ulu_no_code")), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(password)) {
                    sdk.gameDialog.submit(sdk.uluListener, 2, inputEmail, password, captcha, sdk.registDialog);//2 is 注册
                } else {
                    String message = sdk.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_password"));
                    Toast.makeText(sdk.activity, message, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(sdk.activity, sdk.activity.getResources().getText(ResourceUtils2.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
                return;
            }

        }

    }
}
