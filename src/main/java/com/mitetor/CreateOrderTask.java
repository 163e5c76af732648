package com.mitetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the order at HttpUtils.applyPath. Payment succeeds only when code is 0 and
 * data.orderStatus is "SUCCESS".
 */
public class CreateOrderTask extends AsyncTask<String, Void, String> {
    public final PayManager payManager;

    public CreateOrderTask(PayManager ulupaymentManager) {
        payManager = ulupaymentManager;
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
        // The dialog is dismissed before any branch, so every outcome closes it.
        payManager.loadingDialog.dismiss();
        if (TextUtils.isEmpty(result)) {
            payManager.onPayFailed(payManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "code" counts as 0 here. The reply must then carry a "data" object, or
            // getJSONObject throws.
            int tempCode2 = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (tempCode2 == 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                // A missing orderStatus becomes "", so equals never sees null.
                if (JsonUtils.getStringOrDefault(jsonObject1, "orderStatus", "").equals("SUCCESS")) {
                    payManager.orderId = JsonUtils.getStringOrDefault(jsonObject1, "orderId", "");
                    payManager.notifyPaySuccess();
                } else {
                    payManager.onPayFailed(UluHelper.getCodeErrorMessage(tempCode2, payManager.activity));
                }
            } else {
                payManager.onPayFailed(UluHelper.getCodeErrorMessage(tempCode2, payManager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payManager.onPayFailed(payManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
