/*
 * Receives the three outcomes of a Facebook login. Success hands the access token to the owning
 * SocialLoginManager. Cancel and error are each reported to tracking with third_party set to
 * facebook, and an error is also forwarded to the manager as a login failure.
 */
package com.mitetor.ui;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mitetor.ULUManager;

import java.util.HashMap;

/**
 * Handles Facebook login callbacks.
 */
public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final SocialLoginManager owner;

    /**
     * Creates the callback.
     *
     * @param owner owning manager
     */
    public FacebookLoginCallback(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        owner.handleFacebookToken(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("third_party", "facebook");
        ULUManager
                .getInstance()
                .uluTrackEvent(
                        null,
                        "sdk_login_cancel",
                        data
                );
    }

    @Override
    public void onError(FacebookException error) {
        // A null error yields an empty message rather than a NullPointerException. The failure is
        // forwarded before it is tracked.
        SocialLoginManager.forwardLoginFail(owner, error == null ? "" : error.getMessage());
        HashMap<String, Object> data = new HashMap<>();
        data.put("third_party", "facebook");
        data.put("reason", "exception");
        // Exception details are added only for a non-null error, so a null error is tracked with
        // just third_party and reason.
        if (error != null) {
            data.put("exception", error.getClass().getName());
            data.put("exception_message", error.getLocalizedMessage());
            // Frames are joined with newlines and no trailing separator. For example, two frames A
            // and B give "A\nB".
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement st : error.getStackTrace()) {
                if (sb.length() != 0) {
                    sb.append('\n');
                }
                sb.append(st.toString());
            }
            data.put("stack_trace", sb.toString());
        }
        ULUManager.getInstance().uluTrackEvent(null, "sdk_login_fail", data);
    }
}
