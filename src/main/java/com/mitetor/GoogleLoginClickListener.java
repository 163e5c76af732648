/*
 * Google row of the login dialog: starts Google sign-in unless channelId is 0, in which case it
 * only shows a toast.
 */
package com.mitetor;

import android.view.View;
import android.widget.Toast;

public class GoogleLoginClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public GoogleLoginClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        if (sdk.channelId == 0) {
            Toast.makeText(sdk.activity, "母包暂不支持第三方功能", Toast.LENGTH_SHORT).show();
        } else {
            sdk.uluTrackEvent(null, "sdk_login_start", null);
            // authType is set to 4 before the sign-in call starts.
            sdk.authType = 4;
            sdk.loginManager.startGoogleSignIn(sdk.uluListener);
        }
    }
}
