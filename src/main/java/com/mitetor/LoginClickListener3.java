package com.mitetor;

import android.view.View;
import android.widget.Toast;

/**
 * Starts third-party login unless channelId is 0. In that case it only shows a toast.
 */
public class LoginClickListener3 implements View.OnClickListener {
    public final SdkBase loginActivity;

    public LoginClickListener3(SdkBase activity) {
        loginActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (loginActivity.channelId == 0) {
            Toast.makeText(loginActivity.activity, "母包暂不支持第三方功能", Toast.LENGTH_SHORT).show();
        } else {
            loginActivity.uluTrackEvent(null, "sdk_login_start", null);
            // authType is set before the login call starts.
            loginActivity.authType = 4;
            loginActivity.loginManager.startGoogleSignIn(loginActivity.uluListener);
        }
    }
}
