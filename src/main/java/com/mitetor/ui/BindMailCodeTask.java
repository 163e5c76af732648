/*
 * Posts a prepared request body to the bind-captcha path on a background thread and turns the
 * reply into UI on the main thread. The owning ForgetPasswordPresenter's loading dialog is shown
 * before the request and dismissed after it. The parsed reply and its code are stored back on the
 * presenter through its static accessors. On code 0 the presenter's dialog closes and a
 * find-password dialog opens, chosen by whether the user-center entry is active. Any other code,
 * an empty reply or unparseable JSON ends in a toast instead.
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

/**
 * Async task that sends the bind-mail code request and opens the find-password dialog on success.
 */
public class BindMailCodeTask extends AsyncTask<String, Void, String> {

    public final ForgetPasswordPresenter owner;

    /**
     * Creates the task.
     *
     * @param owner owning forget presenter
     */
    public BindMailCodeTask(ForgetPasswordPresenter owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the JSON body built by the caller, and only that first argument is sent.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.sendBindCaptchaPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ForgetPasswordPresenter.getLoadingDialog(owner).show();
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        ForgetPasswordPresenter.getLoadingDialog(owner).dismiss();
        if (TextUtils.isEmpty(s)) {
            // No reply: the no-network message
            Toast.makeText(ForgetPasswordPresenter.getActivity(owner), ForgetPasswordPresenter.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
        } else {
            try {
                ForgetPasswordPresenter.setResponse(owner, new JSONObject(s));
                // A reply without a readable integer "code" falls back to -4, so it takes the
                // error branch below rather than counting as success.
                ForgetPasswordPresenter.setCode(owner, JsonUtils.getIntOrDefault(ForgetPasswordPresenter.getResponse(owner),"code",-4));
                if (ForgetPasswordPresenter.getCode(owner) == 0) {
                    //请求成功，关闭对话框，开启新的对话框
                    ForgetPasswordPresenter.getDialog(owner).dismiss();
                    // Both branches pass the same listener, user name and mode. Only the
                    // ULUManager member that shows the dialog differs, and the user-center flag
                    // picks it.
                    if (UluHelper.isEnterUserCenter()){
                        ULUManager.getInstance().getmFindPasswordUsercenter().showFindPasswordDialog(ForgetPasswordPresenter.getListener(owner), ForgetPasswordPresenter.getUserName(owner), ForgetPasswordPresenter.getMode(owner));
                    }else{
                        ULUManager.getInstance().getmFindPassword().showFindPasswordDialog(ForgetPasswordPresenter.getListener(owner), ForgetPasswordPresenter.getUserName(owner), ForgetPasswordPresenter.getMode(owner));
                    }
                } else {
                    Logger.getInstance().info(getClass().getSimpleName(), ForgetPasswordPresenter.getCode(owner)+"");
                    // The raw code is logged first, then UluHelper maps the same code to the
                    // message text shown in the toast.
                    Toast.makeText(ForgetPasswordPresenter.getActivity(owner), UluHelper.getAccountErrorMessage(ForgetPasswordPresenter.getCode(owner), ForgetPasswordPresenter.getActivity(owner)), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON is shown as no reply is
                e.printStackTrace();
                Toast.makeText(ForgetPasswordPresenter.getActivity(owner), ForgetPasswordPresenter.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
