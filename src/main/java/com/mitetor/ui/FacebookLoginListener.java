/*
 * Receives the outcome of the Facebook login started by FacebookBindClickListener. On success it
 * sends the account request built by the user center activity; on failure it logs the message and
 * shows the bind-fail toast. Only these two callbacks act; the init and logout callbacks are
 * empty.
 */
package com.mitetor.ui;

import android.widget.Toast;

import com.mitetor.Bean.ULUUser;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;

public class FacebookLoginListener implements ULUListener {

    public final FacebookBindClickListener listener;

    public FacebookLoginListener(FacebookBindClickListener facebookBindClickListener) {
        this.listener = facebookBindClickListener;
    }

    @Override
    public void onLoginSuccess(ULUUser user) {
        Logger.getInstance().info(UserCenterActivity.getTag(listener.activity), "tv_go_binder_facebook  user==" + user.getUid());
        // The parameters are built while the activity's binding flag is still true, as the click
        // listener set it before the login.
        listener.activity.runRequest(UserCenterActivity.getAccountParams(listener.activity));
    }

    @Override
    public void onInitSuccess() {

    }

    @Override
    public void onInitFail(String msg) {

    }

    @Override
    public void onLoginFail(String msg) {
        Logger.getInstance().info(UserCenterActivity.getTag(listener.activity), "tv_go_binder_facebook onLoginFail== " + msg);
        Toast.makeText(listener.activity, listener.activity.getString(ResourceUtils2.getStringId("ulu_bind_fail")), Toast.LENGTH_SHORT).show();
    }

  
    @Override
    public void onLogoutSuccess() {

    }

   
    @Override
    public void onLogoutFail(String msg) {

    }
}
