/*
 * Handles the Graph profile reply after a Facebook login. When a profile object arrives, it either
 * builds a user from the manager's stored user id and access token and forwards a login success
 * (user-center entry), or starts the SDK's third-party login. When no object arrives, it forwards
 * a failure, tracks it with reason unknown and shows a toast.
 */
package com.mitetor.ui;

import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.utils.UluHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reads Facebook profile info after login.
 */
public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    public final SocialLoginManager owner;

    /**
     * Creates the callback.
     *
     * @param owner owning manager
     */
    public FacebookProfileCallback(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {

        if (object != null) {
            object.optString("name");

            // 判断是否是用户中心的登录入口
            if (UluHelper.isEnterUserCenter()) {
                ULUUser user = new ULUUser();
                // Uid and token come from the owning manager, not from the Graph reply.
                user.setUid(SocialLoginManager.getUserId(owner));
                user.setToken(SocialLoginManager.getAccessToken(owner));
                SocialLoginManager.forwardLoginSuccess(owner, user);
            } else {
                ULUManager.getInstance().thirdLogin();
            }
        } else {
            // The forwarded failure text uses general code 0, while the toast below uses the
            // manager's current result code, so the two texts can differ.
            SocialLoginManager.forwardLoginFail(
                    owner,
                    UluHelper.getGeneralErrorMessage(
                            0,
                            SocialLoginManager.getActivity(owner)
                    )
            );
            HashMap<String, Object> data = new HashMap<>();
            data.put("third_party", "facebook");
            data.put("reason", "unknown");
            ULUManager
                    .getInstance()
                    .uluTrackEvent(
                            null,
                            "sdk_login_fail",
                            data
                    );
            Toast.makeText(SocialLoginManager.getActivity(owner),UluHelper.getLoginErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)), Toast.LENGTH_SHORT).show();
        }
    }
}
