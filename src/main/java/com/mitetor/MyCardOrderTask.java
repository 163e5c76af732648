/*
 * Asks the server for a MyCard auth code for the manager's current order and, on success, starts
 * the MyCard SDK payment screen with that code. onPreExecute shows the manager's loading dialog on
 * the UI thread. doInBackground builds and signs the request in the manager's shared request JSON
 * and posts it. onPostExecute dismisses the dialog and acts on the reply. The request JSON, the
 * timestamp and the auth code all live on the manager and are reached through its static
 * accessors.
 */
package com.mitetor;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class MyCardOrderTask extends AsyncTask<String, Void, String> {
    public final ULUPaymentManager manager;

    public MyCardOrderTask(ULUPaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            // Each run starts from a new object, so no keys are left over from an earlier request.
            ULUPaymentManager.setRequestJson(manager, new JSONObject());
            ULUPaymentManager.getRequestJson(manager).put("gameId", UluHelper.getClientId());
            // The same stored timestamp goes into the body and into the signature call, so it must
            // be set before both are read.
            ULUPaymentManager.setTimestamp(manager, System.currentTimeMillis());
            ULUPaymentManager.getRequestJson(manager).put("sandBoxMode", manager.sandBoxMode);
            ULUPaymentManager.getRequestJson(manager).put("timestamp", ULUPaymentManager.getTimestamp(manager));
            ULUPaymentManager.getRequestJson(manager).put("orderId", manager.orderId);
            // The signature is put last, after every other field, and SignUtils.sign receives the
            // object with those fields and the same timestamp.
            ULUPaymentManager.getRequestJson(manager).put("signature", SignUtils.sign(ULUPaymentManager.getRequestJson(manager), ULUPaymentManager.getTimestamp(manager)));
        } catch (JSONException e) {
            // The exception is only logged, and the post still goes out with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        return HttpUtils.sendJsonPost(ULUPaymentManager.getRequestJson(manager).toString(), HttpUtils.myCardAuthCodePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        manager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        manager.loadingDialog.dismiss();
        try {
            JSONObject response = new JSONObject(s);
            // getInt throws when "code" is missing, so a reply without a code ends in the
            // no-network message below.
            int code = response.getInt("code");
            // Only code 0 goes on to the SDK; any other code fails the payment with its mapped
            // message.
            if (code == 0) {
                // The auth code is kept on the manager, and the SDK call on the next lines reads
                // it back from there.
                ULUPaymentManager.setAuthCode(manager, response.getString("data"));
                MyCardSDK myCardSDK = new MyCardSDK(manager.activity);
                myCardSDK.StartPayActivityForResult(manager.sandBoxMode, ULUPaymentManager.getAuthCode(manager));
            } else {
                manager.notifyPayFail(UluHelper.getCodeErrorMessage(code, manager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON, or that lacks a field, is reported as the no-network
            // message and not as a code message.
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }

    }

}
