package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.ULUUser;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the register request of an AccountPresenter. Success logs the new account in as a mail
 * login: it stores the account (AccountPwd, register type, uid and token), closes the register
 * dialog and the login activity and reports onLoginSuccess. A refusal is toasted and keeps the
 * dialog open for another try.
 */
public class AccountRegisterTask extends AsyncTask<String, Void, String> {

    public final AccountPresenter owner;

    public AccountRegisterTask(AccountPresenter owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        return HttpUtils.sendJsonPost(params[0], HttpUtils.registerPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        owner.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        owner.loadingDialog.dismiss();
        // No reply maps to the no-network text, a reply without a code to -4.
        int code = -1;
        JSONObject response = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                response = new JSONObject(result);
                code = JsonUtils.getIntOrDefault(response, "code", -4);
                if (code == 0) {
                    ULUUser user = UluHelper.parseUserFromJson(owner.type, response);
                    UluHelper.setAccountPwd(owner.mail + "&" + owner.password);
                    UluHelper.setRegisterType(owner.type);
                    owner.registDialog.dismiss();
                    owner.activity.finish();
                    owner.listener.onLoginSuccess(user);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(owner.activity, UluHelper.getRegisterErrorMessage(code, owner.activity), Toast.LENGTH_SHORT).show();
    }
}
