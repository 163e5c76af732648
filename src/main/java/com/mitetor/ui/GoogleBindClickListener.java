/*
 * Handles the Google row in the user center with bind type 4. When the row shows the unbind label,
 * it asks for confirmation through GoogleUnbindCallback and stops. Otherwise it sets binding to
 * true and starts Google sign-in, and GoogleLoginListener gets the result.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.ResourceUtils2;

/**
 * google绑定按钮
 */
public class GoogleBindClickListener implements View.OnClickListener {

 
    public final UserCenterActivity activity;

    public GoogleBindClickListener(UserCenterActivity userCenterActivity) {
        this.activity = userCenterActivity;
    }

    @Override
    public void onClick(View v) {

        UserCenterActivity.setBindLoginType(activity, 4);

        if (UserCenterActivity.getGoogleBindText(activity).getText().equals(activity.getString(ResourceUtils2.getStringId("ulu_go_unbinder")))) {
            activity.showUnbindConfirm(new GoogleUnbindCallback(this));
            return;
        }
        UserCenterActivity.setBinding(activity, true);
        ULUManager.getInstance().getmLoginUsercenter().startGoogleSignIn(new GoogleLoginListener(this));
    }
}
