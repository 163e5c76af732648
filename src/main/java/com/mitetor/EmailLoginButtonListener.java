/*
 * Validates the typed email and password. When both pass, it starts an email login (type 2) using
 * the login dialog. Each rejected input shows a short toast taken from a string resource.
 */
package com.mitetor;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtils2;

public class EmailLoginButtonListener implements View.OnClickListener {
    public final SdkBase sdk;

    public EmailLoginButtonListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The start event is tracked before validation, so it is logged even when the input is
        // then rejected.
        this.sdk.uluTrackEvent(null, "sdk_login_start", null);
        String username = this.sdk.userNameInput.getText().toString().trim();
        String password = this.sdk.userPasswordInput.getText().toString().trim();
        if (!username.matches("^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
            Toast.makeText(this.sdk.activity, this.sdk.activity.getResources().getText(ResourceUtils2.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 8) {
            Toast.makeText(this.sdk.activity, this.sdk.activity.getString(ResourceUtils2.getStringId("ulu_password_lenth")), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(password)) {
            this.sdk.loginManager.login(this.sdk.uluListener, 2, username, password, this.sdk.loginDialog);
        } else {
            Toast.makeText(this.sdk.activity, this.sdk.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_password")), Toast.LENGTH_SHORT).show();
        }
    }
}
