package com.mitetor;

import android.view.View;
import android.widget.Toast;

/**
 * Facebook row of the login dialog. Starts Facebook login unless channelId is 0; in that case it
 * only shows a toast.
 */
public class FacebookLoginClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public FacebookLoginClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        if (sdk.channelId == 0) {
            Toast.makeText(sdk.activity, "母包暂不支持第三方功能", Toast.LENGTH_SHORT).show();
        } else {
            sdk.uluTrackEvent(null, "sdk_login_start", null);
            // authType is set before the login call starts; the result comes back through
            // ULUOnActivityResult and thirdLogin.
            sdk.authType = 3;
            sdk.loginManager.loginWithFacebook(sdk.uluListener);
        }
    }
}
