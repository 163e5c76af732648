/*
 * Requests an order id for a P99 payment on a background thread while the manager's progress
 * dialog is shown. The JSON body is posted in the background. Back on the main thread, the dialog
 * is closed and the response either stores the returned id and refreshes the order, or reports a
 * failure.
 */
package com.mitetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

//Create uluOrderId task
public class OrderIdTask extends AsyncTask<String, Void, String> {

    public final P99PayManager owner;

    public OrderIdTask(P99PayManager manager) {
        this.owner = manager;
    }

    @Override
    public String doInBackground(String... strings) {
        // Only the first argument is used as the request body.
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyByUnitePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        owner.progressDialog.show();
    }

    @Override
    public void onPostExecute(String data) {
        super.onPostExecute(data);
        owner.progressDialog.dismiss();

        if (TextUtils.isEmpty(data)) {
            owner.onPayFail(owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(data);
            int resultCode = JsonUtils
                    .getIntOrDefault(responseJson, "code", 0);
            // A response with no code field reads as 0, the success code, so only an explicit
            // nonzero code fails; e.g. {"data":"A1"} stores A1 as the order id.
            if (resultCode == 0) {
                owner.orderId = JsonUtils.getStringOrDefault(responseJson, "data", "");
                P99PayManager.refreshOrder(owner);
            } else {
                owner.onPayFail(UluHelper.getCodeErrorMessage(resultCode, owner.activity));
            }
        } catch (JSONException ex) {
            // A malformed body is reported like a missing one.
            ex.printStackTrace();
            owner.onPayFail(owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
