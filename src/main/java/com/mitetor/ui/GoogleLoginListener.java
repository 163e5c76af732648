/*
 * Receives the outcome of the Google sign-in started by GoogleBindClickListener. On success it
 * logs the uid, signs the Google client out and sends the account request from the user center
 * activity. On failure it logs the message and shows the bind-fail toast. The init and logout
 * callbacks do nothing.
 */
package com.mitetor.ui;

import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.mitetor.Bean.ULUUser;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;

public class GoogleLoginListener implements ULUListener {

    public final GoogleBindClickListener listener;

    public GoogleLoginListener(GoogleBindClickListener googleBindClickListener) {
        this.listener = googleBindClickListener;
    }

    @Override
    public void onLoginSuccess(ULUUser user) {
        Logger.getInstance().info(UserCenterActivity.getTag(listener.activity), "tv_go_binder_google onLoginSuccess user==" + user.getUid());
        // signOut returns a Task that is not waited on, so the account request below is sent
        // without waiting for the sign-out to finish.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignIn.getClient(listener.activity, gso).signOut();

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
        Logger.getInstance().info(UserCenterActivity.getTag(listener.activity), "tv_go_binder_google onLoginFail ==" + msg);
        Toast.makeText(listener.activity, listener.activity.getString(ResourceUtils2.getStringId("ulu_bind_fail")), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void onLogoutFail(final String errorMsg) {

    }
}
