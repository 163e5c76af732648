/*
 * Requests the forgotten-password verification code for the presenter and, on success, moves the
 * user on to the find-password dialog. The presenter's loading dialog spans the request, and the
 * reply and its code are stored back on the presenter through its static accessors. With code 0
 * the presenter's dialog closes and a find-password dialog opens with the presenter's listener,
 * user name and mode. Any other code is logged and shown as an account error, and an empty or
 * unparseable reply shows the no-network message.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.ULUManager;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordCodeTask extends AsyncTask<String, Void, String> {

    public final ForgetPasswordPresenter owner;

    public ForgetPasswordCodeTask(ForgetPasswordPresenter owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the JSON body; an empty return means the post failed.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.sendForgetPwdCaptchaPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ForgetPasswordPresenter.getLoadingDialog(owner).show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        ForgetPasswordPresenter.getLoadingDialog(owner).dismiss();

        if (TextUtils.isEmpty(result)) {
            Toast.makeText(ForgetPasswordPresenter.getActivity(owner), ForgetPasswordPresenter.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                ForgetPasswordPresenter.setResponse(owner, new JSONObject(result));
                // A missing code reads as -4, which falls to the account-error branch.
                ForgetPasswordPresenter.setCode(owner, JsonUtils.getIntOrDefault(ForgetPasswordPresenter.getResponse(owner), "code", -4));

                if (ForgetPasswordPresenter.getCode(owner) == 0) {
                    ForgetPasswordPresenter.getDialog(owner).dismiss();

                    // Picks which find-password dialog continues the flow: the user-center one
                    // when UluHelper.isEnterUserCenter() is true, else the plain one.
                    if (UluHelper.isEnterUserCenter()) {
                        ULUManager.getInstance().getmFindPasswordUsercenter().showFindPasswordDialog(ForgetPasswordPresenter.getListener(owner), ForgetPasswordPresenter.getUserName(owner), ForgetPasswordPresenter.getMode(owner));
                    } else {
                        ULUManager.getInstance().getmFindPassword().showFindPasswordDialog(ForgetPasswordPresenter.getListener(owner), ForgetPasswordPresenter.getUserName(owner), ForgetPasswordPresenter.getMode(owner));
                    }

                } else {
                    Logger.getInstance().info(getClass().getSimpleName(), "" + ForgetPasswordPresenter.getCode(owner));
                    Toast.makeText(ForgetPasswordPresenter.getActivity(owner), UluHelper.getAccountErrorMessage(ForgetPasswordPresenter.getCode(owner), ForgetPasswordPresenter.getActivity(owner)), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ForgetPasswordPresenter.getActivity(owner), ForgetPasswordPresenter.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
