/*
 * Sends the order-creation JSON to HttpUtils.applyPath off the main thread, then turns the reply
 * into notifyPaySuccess or onPayFailed on the PayManager. The dialog opened in onPreExecute is
 * closed before the reply is examined, whatever the reply holds.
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

public class CreateOrderTask extends AsyncTask<String, Void, String> {
    public final PayManager payManager;

    public CreateOrderTask(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        payManager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        payManager.loadingDialog.dismiss();
        // A null or empty reply means no connection, so the payment fails with the no-network
        // text.
        if (TextUtils.isEmpty(result)) {
            payManager.onPayFailed(payManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without "code" counts as 0 and goes down the success branch.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (code == 0) {
                // "data" must be an object here. If it is missing, the JSONException branch below
                // reports the no-network text.
                JSONObject data = jsonObject.getJSONObject("data");
                // Only an exact "SUCCESS" status stores orderId and reports success. Any other
                // status fails with the message for code 0.
                if (JsonUtils.getStringOrDefault(data, "orderStatus", "").equals("SUCCESS")) {
                    payManager.orderId = JsonUtils.getStringOrDefault(data, "orderId", "");
                    payManager.notifyPaySuccess();
                } else {
                    payManager.onPayFailed(UluHelper.getCodeErrorMessage(code, payManager.activity));
                }
            } else {
                payManager.onPayFailed(UluHelper.getCodeErrorMessage(code, payManager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payManager.onPayFailed(payManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
