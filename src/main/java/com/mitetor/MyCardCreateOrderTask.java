/*
 * Creates an order through applyByUnitePath for ULUPaymentManager. The reply is parsed on the main
 * thread. Code 0 stores the order id from "data" and moves on to requestAuthCode. Any other
 * outcome calls notifyPayFail with a message. The dialog is closed before the reply is checked.
 */
package com.mitetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardCreateOrderTask extends AsyncTask<String, Void, String> {
    public final ULUPaymentManager manager;

    public MyCardCreateOrderTask(ULUPaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyByUnitePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        manager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        manager.loadingDialog.dismiss();
        // An empty or null reply is reported as no network.
        if (TextUtils.isEmpty(result)) {
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without "code" is taken as 0, which means success.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (code == 0) {
                // A missing "data" gives an empty orderId, and requestAuthCode still runs.
                manager.orderId = JsonUtils.getStringOrDefault(jsonObject, "data", "");
                manager.requestAuthCode();
            } else {
                manager.notifyPayFail(UluHelper.getCodeErrorMessage(code, manager.activity));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported with the no-network text rather than a
            // code message.
            e.printStackTrace();
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
