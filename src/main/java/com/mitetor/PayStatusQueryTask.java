/*
 * Asks the server for the final payment result once the payment SDK screen has returned.
 * PaymentManager.requestPayStatus passes the signed body as params[0]. Code 0 in the reply calls
 * notifyPaySuccess, and any other code goes to notifyPayFail with the message mapped for that
 * code.
 */
package com.mitetor;

import android.os.AsyncTask;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStatusQueryTask extends AsyncTask<String, Void, String> {
    public final PaymentManager owner;

    public PayStatusQueryTask(PaymentManager owner) {
        this.owner = owner;
    }

    @Override // android.os.AsyncTask
    public String doInBackground(String... params) {
        return HttpUtils.sendJsonPost(params[0], HttpUtils.gashPayPath, false);
    }

    @Override // android.os.AsyncTask
    public void onPreExecute() {
        super.onPreExecute();
        this.owner.dialog.show();
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        this.owner.dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code defaults to -1, so such a reply counts as a failure. The code is kept
            // on the owner as responseCode.
            PaymentManager.setResponseCode(this.owner, JsonUtils.getIntOrDefault(jsonObject, "code", -1));
            if (PaymentManager.getResponseCode(this.owner) == 0) {
                this.owner.notifyPaySuccess();
            } else {
                this.owner.notifyPayFail(UluHelper.getCodeErrorMessage(PaymentManager.getResponseCode(this.owner), this.owner.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON is reported with the no-network message.
            this.owner.notifyPayFail(this.owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
