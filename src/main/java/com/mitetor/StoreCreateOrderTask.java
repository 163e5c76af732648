/*
 * Posts an order-creation request to applyPath for a BasePayManager. Code 0 stores the "data"
 * string as orderId and calls onDestroy. An empty reply, another code or invalid JSON calls
 * onPayFail with a message. Dialog errors are only logged, so they do not stop the request or the
 * reply handling.
 */
package com.mitetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreCreateOrderTask extends AsyncTask<String, Void, String> {
    public final BasePayManager payFlow;

    public StoreCreateOrderTask(BasePayManager payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // An exception from show() is logged under "dialogShowError", and the request still runs.
        try {
            payFlow.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().debug(StoreCreateOrderTask.class.getSimpleName(), "dialogShowError");
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Dismiss is guarded the same way and happens before the reply is checked.
            payFlow.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().debug(StoreCreateOrderTask.class.getSimpleName(), "dialogShowError");
        }
        if (TextUtils.isEmpty(result)) {
            payFlow.onPayFail(payFlow.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without "code" counts as 0, which means success.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (code == 0) {
                // A missing "data" leaves orderId empty, and onDestroy still runs.
                payFlow.orderId = JsonUtils.getStringOrDefault(jsonObject, "data", "");
                payFlow.onDestroy();
            } else {
                payFlow.onPayFail(UluHelper.getCodeErrorMessage(code, payFlow.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payFlow.onPayFail(payFlow.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
