/*
 * Sends the account request built by FindPasswordDialog.submitForm off the UI thread. It posts to
 * the binding path when the owner's mode is 1 and to the password-reset path otherwise, and shows
 * the owner's loading dialog while the request runs. All shared state lives on the owner and is
 * reached through its static accessors. The parsed response and result code are written back there
 * before the code branches on them. Code 0 closes the dialog and either finishes binding or
 * returns to login, and a few other codes get their own toasts.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActionTask extends AsyncTask<String, Void, String> {

    /**
     * Dialog whose mode, views, listener and response fields this task reads and writes.
     */
    public final FindPasswordDialog owner;

    public AccountActionTask(FindPasswordDialog owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // Mode is read again on the worker thread; params[0] is the JSON body stored in
        // requestBody.
        if (FindPasswordDialog.getMode(owner) == 1) {
            return HttpUtils.sendJsonPost(params[0], HttpUtils.bindingPath, false);
        } else {
            return HttpUtils.sendJsonPost(params[0], HttpUtils.resetPasswordPath, false);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        FindPasswordDialog.getLoadingDialog(owner).show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        FindPasswordDialog.getLoadingDialog(owner).dismiss();

        // An empty or null reply is treated as a network failure and nothing else happens.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(FindPasswordDialog.getActivity(owner), FindPasswordDialog.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                FindPasswordDialog.setResponse(owner, new JSONObject(result));
                // -4 is passed as the fallback for the code value, so a reply without a usable
                // code falls through to the generic error toast below.
                FindPasswordDialog.setResultCode(owner, JsonUtils.getIntOrDefault(FindPasswordDialog.getResponse(owner), "code", -4));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (FindPasswordDialog.getResultCode(owner) == 0) {
            FindPasswordDialog.getDialog(owner).dismiss();
            if (FindPasswordDialog.getMode(owner) == 1) {
                // Marks the account as bound and sets register type 2, which
                // SubmitMailClickListener checks later before it sends a code.
                UluHelper.setBinded(true);
                UluHelper.setRegisterType(2);
                Toast.makeText(FindPasswordDialog.getActivity(owner),
                        ResourceUtils2.getStringId("ulu_bind_success"), Toast.LENGTH_SHORT).show();

                if (UluHelper.isEnterUserCenter()) {
                    // Inside the user center the listener receives a null user; outside it, the
                    // listener gets a user carrying the current access token and the host activity
                    // is finished.
                    FindPasswordDialog.getListener(owner).onLoginSuccess(null);
                } else {
                    ULUUser user = new ULUUser();
                    user.setToken(UluHelper.getAccessToken());
                    FindPasswordDialog.getListener(owner).onLoginSuccess(user);

                    FindPasswordDialog.getActivity(owner).finish();
                }

            } else {
                Toast.makeText(FindPasswordDialog.getActivity(owner),
                        ResourceUtils2.getStringId("ulu_change_success"), Toast.LENGTH_SHORT).show();
                if (UluHelper.isEnterUserCenter()) {
                    return;
                } else {
                    // After a reset outside the user center, the login UI is reopened with the
                    // same listener.
                    ULUManager.getInstance().UILogin(FindPasswordDialog.getListener(owner));
                    return;
                }
            }
        } else if (FindPasswordDialog.getResultCode(owner) == 40517) {
            Toast.makeText(FindPasswordDialog.getActivity(owner),
                    ResourceUtils2.getStringId("ulu_old_user_prompt"), Toast.LENGTH_LONG).show();
        } else if (FindPasswordDialog.getResultCode(owner) == 40004) {
            Toast.makeText(FindPasswordDialog.getActivity(owner),
                    ResourceUtils2.getStringId("ulu_code_failure"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(FindPasswordDialog.getActivity(owner), UluHelper.getAccountErrorMessage(
                    FindPasswordDialog.getResultCode(owner), FindPasswordDialog.getActivity(owner)),
                    Toast.LENGTH_SHORT).show();

        }

    }
}
