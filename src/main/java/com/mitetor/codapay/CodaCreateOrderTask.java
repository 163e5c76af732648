/*
 * Posts the signed order body built by CodaPayManager.createOrder to the unified order endpoint.
 * It stores the returned order id on the manager and then moves on to the payment page. The
 * loading dialog is shown during the request and dismissed before the reply is handled.
 */
package com.mitetor.codapay;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

public class CodaCreateOrderTask extends AsyncTask<String, Void, String> {
    public final CodaPayManager manager;

    public CodaCreateOrderTask(CodaPayManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the order JSON string passed to execute by requestOrderId.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.applyByUnitePath, false);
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
        // A null or empty reply is treated as having no network.
        if (TextUtils.isEmpty(s)) {
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject response = new JSONObject(s);

            // Here a missing code defaults to 0, so a reply without one counts as success. For
            // example, {"data":"A1"} sets orderId to "A1", and a reply without data sets it to "".
            int code = JsonUtils.getIntOrDefault(response, "code", 0);
            if (code == 0) {
                manager.orderId = JsonUtils.getStringOrDefault(response, "data", "");
                manager.startPaymentPage();
            } else {
                manager.notifyPayFail(UluHelper.getCodeErrorMessage(code, manager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON is reported with the message for code 0.
            manager.notifyPayFail(UluHelper.getCodeErrorMessage(0, manager.activity));
        }
    }

}
