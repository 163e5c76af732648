/*
 * Runs the login-family request for the owning SocialLoginManager and routes the outcome to the
 * manager's listener. The manager's login type decides the path: 0 uses auto-login, -1 uses
 * logout, and every other value uses login. The same type decides whether the progress dialog
 * shows and which failure callback fires. On code 0, a logout clears the stored tokens and uid and
 * reports success, while a login is parsed into a user and passed to completeLogin. Empty replies,
 * bad JSON and non-zero codes end in onLoginFail or onLogoutFail, and login failures are also
 * tracked as sdk_login_fail.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.ULUManager;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that performs login or logout requests.
 */
public class LoginTask extends AsyncTask<String, Void, String> {

    public final SocialLoginManager owner;

    /**
     * Creates the task.
     *
     * @param owner owning social login manager
     */
    public LoginTask(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // Examples: type 0 posts to autoLoginPath, type 3 to loginPath, type -1 to logoutPath, and
        // an unlisted type such as 2 also goes to loginPath.
        if (SocialLoginManager.getLoginType(owner) == 0) {
            return HttpUtils.sendJsonPost(params[0], HttpUtils.autoLoginPath,false);
        } else if (SocialLoginManager.getLoginType(owner) == 3 || SocialLoginManager.getLoginType(owner) == 4 || SocialLoginManager.getLoginType(owner) == 1) {
            return HttpUtils.sendJsonPost(params[0], HttpUtils.loginPath,false);
        } else if (SocialLoginManager.getLoginType(owner) == -1) {
            return HttpUtils.sendJsonPost(params[0], HttpUtils.logoutPath,false);
        } else {
            // Types 1, 3 and 4 above already use loginPath, so this branch gives the same path to
            // any remaining value.
            return HttpUtils.sendJsonPost(params[0], HttpUtils.loginPath,false);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The progress dialog shows only for types 0 through 4, so a logout (-1) runs without it.
        // Any exception from show() is swallowed, and the request still proceeds.
        if (SocialLoginManager.getLoginType(owner) == 3 || SocialLoginManager.getLoginType(owner) == 4 || SocialLoginManager.getLoginType(owner) == 1 || SocialLoginManager.getLoginType(owner) == 2 || SocialLoginManager.getLoginType(owner) == 0) {
            try {
                SocialLoginManager.getProgressDialog(owner).show();
            }catch (Exception e){

            }

        }
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // On an empty reply, a logout reports only onLogoutFail. A login reports onLoginFail and
        // is then tracked with status_code -1 and the device IP.
        if (TextUtils.isEmpty(s)) {
            if (SocialLoginManager.getLoginType(owner) == -1) {
                SocialLoginManager.getListener(owner).onLogoutFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            } else {
                SocialLoginManager.getListener(owner).onLoginFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                HashMap<String, Object> data = new HashMap<>();
                data.put("reason", "no_network");
                data.put("ip", UluHelper.getIpAddress(SocialLoginManager.getActivity(owner)));
                data.put("status_code", "-1");
                ULUManager
                        .getInstance()
                        .uluTrackEvent(
                                null,
                                "sdk_login_fail",
                                data
                        );
            }
        } else {
            try {
                SocialLoginManager.setLoginData(owner, new JSONObject(s));
                // The code defaults to -4 when missing, so such a reply takes the failure branch.
                SocialLoginManager.setResultCode(owner, JsonUtils.getIntOrDefault(SocialLoginManager.getLoginData(owner),"code",-4));
                if (SocialLoginManager.getResultCode(owner) == 0) {
                    // On success, the activity is finished for register types 1 to 4. Those types
                    // are read from UluHelper, not from this task's login type.
                    if(UluHelper.getRegisterType() ==3||UluHelper.getRegisterType() == 4||UluHelper.getRegisterType() == 2 ||UluHelper.getRegisterType() == 1){
                        SocialLoginManager.getActivity(owner).finish();
                    }
                    // On success, the loading dialog is dismissed except for auto-login (0) and
                    // logout (-1).
                    if (SocialLoginManager.getLoginType(owner) != 0 && SocialLoginManager.getLoginType(owner) != -1) {
                        SocialLoginManager.getLoadingDialog(owner).dismiss();
                    }
                } else {
                    // Failures are handled by type. A logout reports onLogoutFail and shows a
                    // toast. An auto-login reports, tracks, shows a toast and finishes the
                    // activity. Any other type reports, tracks and shows a toast without
                    // finishing.
                    if (SocialLoginManager.getLoginType(owner) == -1) {
                        SocialLoginManager.getListener(owner).onLogoutFail(UluHelper.getGeneralErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)));
                        Toast.makeText(SocialLoginManager.getActivity(owner), UluHelper.getLoginErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)), Toast.LENGTH_SHORT).show();
                    }else if (SocialLoginManager.getLoginType(owner) == 0) {
                        // Logout is started with ULUManager's global listener before onLoginFail
                        // reaches this manager's listener.
                        owner.logout(ULUManager.getInstance().getUluListener());
                        SocialLoginManager.getListener(owner).onLoginFail(UluHelper.getGeneralErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)));
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("reason", "incorrect_status_code");
                        data.put("status_code", String.valueOf(SocialLoginManager.getResultCode(owner)));
                        ULUManager
                                .getInstance()
                                .uluTrackEvent(
                                        null,
                                        "sdk_login_fail",
                                        data
                                );
                        Toast.makeText(SocialLoginManager.getActivity(owner), UluHelper.getLoginErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)), Toast.LENGTH_SHORT).show();
                        SocialLoginManager.getActivity(owner).finish();
                    } else {
                        SocialLoginManager.getListener(owner).onLoginFail(UluHelper.getGeneralErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)));
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("reason", "incorrect_status_code");
                        data.put("status_code", String.valueOf(SocialLoginManager.getResultCode(owner)));
                        ULUManager
                                .getInstance()
                                .uluTrackEvent(
                                        null,
                                        "sdk_login_fail",
                                        data
                                );
                        Toast.makeText(SocialLoginManager.getActivity(owner),UluHelper.getLoginErrorMessage(SocialLoginManager.getResultCode(owner), SocialLoginManager.getActivity(owner)), Toast.LENGTH_SHORT).show();
                    }

                    // The progress dialog is closed on every non-zero code. Returning here keeps
                    // the success steps below from running.
                    try {
                        SocialLoginManager.getProgressDialog(owner).dismiss();
                    }catch (Exception e){
                    }
                    return;
                }

                // Reached only on code 0. The progress dialog closes before the user is completed
                // or the tokens are cleared.
                try {
                    SocialLoginManager.getProgressDialog(owner).dismiss();
                }catch (Exception e){
                }


                try {
                    // A successful logout sets the access token, verify token and uid to empty
                    // strings before notifying the listener, so the listener sees the cleared
                    // state.
                    if (SocialLoginManager.getLoginType(owner) == -1) {
                        UluHelper.setAccessToken("");
                        UluHelper.setVerifyToken("");
                        UluHelper.setUid("");
                        SocialLoginManager.getListener(owner).onLogoutSuccess();
                    } else {
                        // A JSONException thrown while building the user lands in the catch just
                        // below, not in the outer one.
                        owner.completeLogin(UluHelper.parseUserFromJson(SocialLoginManager.getLoginType(owner), SocialLoginManager.getLoginData(owner)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A logout that fails here is reported through onLogoutFail with the no-network
                    // text, without tracking.
                    if (SocialLoginManager.getLoginType(owner) == -1) {
                        SocialLoginManager.getListener(owner).onLogoutFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                    } else {
                        // A login whose reply cannot be turned into a user is tracked and reported
                        // like a missing reply. Here tracking comes before onLoginFail, the
                        // reverse of the empty-reply branch.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("reason", "no_network");
                        data.put("ip", UluHelper.getIpAddress(SocialLoginManager.getActivity(owner)));
                        data.put("status_code", "-1");
                        ULUManager
                                .getInstance()
                                .uluTrackEvent(
                                        null,
                                        "sdk_login_fail",
                                        data
                                );
                        SocialLoginManager.getListener(owner).onLoginFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is handled like a missing one: a logout reports onLogoutFail; a
                // login is tracked with status "-1" and then reported.
                if (SocialLoginManager.getLoginType(owner) == -1) {
                    SocialLoginManager.getListener(owner).onLogoutFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                } else {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("reason", "no_network");
                    data.put("ip", UluHelper.getIpAddress(SocialLoginManager.getActivity(owner)));
                    data.put("status_code", "-1");
                    ULUManager
                            .getInstance()
                            .uluTrackEvent(
                                    null,
                                    "sdk_login_fail",
                                    data
                            );
                    SocialLoginManager.getListener(owner).onLoginFail(SocialLoginManager.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                }
            }
        }
    }
}
