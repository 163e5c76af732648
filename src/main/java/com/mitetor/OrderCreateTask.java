/*
 * Creates a server order from a signed JSON body and, on success, moves the payment on to the
 * token step. PaymentManager.prepareCreateOrder supplies the body as params[0]. The reply's data
 * field becomes the owner's orderId, and requestGashToken then starts GashTokenTask.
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

public class OrderCreateTask extends AsyncTask<String, Void, String> {
    public final PaymentManager owner;

    public OrderCreateTask(PaymentManager owner) {
        this.owner = owner;
    }

    @Override // android.os.AsyncTask
    public String doInBackground(String... params) {
        return HttpUtils.sendJsonPost(params[0], HttpUtils.applyByUnitePath, false);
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
        // A null or empty reply is reported as the no-network message.
        if (TextUtils.isEmpty(result)) {
            this.owner.notifyPayFail(this.owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without a code counts as 0, meaning success. If data is also missing,
            // orderId becomes the empty string.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (code == 0) {
                this.owner.orderId = JsonUtils.getStringOrDefault(jsonObject, "data", "");
                this.owner.requestGashToken();
            } else {
                // Non-zero codes are turned into a user message by UluHelper.getCodeErrorMessage.
                this.owner.notifyPayFail(UluHelper.getCodeErrorMessage(code, this.owner.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON is also reported as no network.
            this.owner.notifyPayFail(this.owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
