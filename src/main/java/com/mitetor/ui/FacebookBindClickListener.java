/*
 * Handles the Facebook row in the user center and records bind type 3 before branching. If the row
 * already shows the unbind label, it asks for confirmation with FacebookUnbindCallback. Otherwise
 * it sets binding to true and starts a Facebook login, and FacebookLoginListener turns the result
 * into the account request.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.ULUManager;
import com.mitetor.utils.ResourceUtils2;

/**
 * facebook绑定按钮
 */
public class FacebookBindClickListener implements View.OnClickListener {

    public final UserCenterActivity activity;

    public FacebookBindClickListener(UserCenterActivity userCenterActivity) {
        this.activity = userCenterActivity;
    }

    @Override
    public void onClick(View v) {

        UserCenterActivity.setBindLoginType(activity, 3);


        if (UserCenterActivity.getFacebookBindText(activity).getText().equals(activity.getString(ResourceUtils2.getStringId("ulu_go_unbinder")))) {

            activity.showUnbindConfirm(new FacebookUnbindCallback(this));
            return;
        }
        UserCenterActivity.setBinding(activity, true);
        ULUManager.getInstance().getmLoginUsercenter().loginWithFacebook(new FacebookLoginListener(this));
    }
}
