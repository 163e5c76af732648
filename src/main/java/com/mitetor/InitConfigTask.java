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
 * Posts to applyByUnitePath. On success it takes the order id from "data" and queries its status.
 */
public class InitConfigTask extends AsyncTask<String, Void, String> {
    public final ULUPaymentManager initManager;

    public InitConfigTask(ULUPaymentManager ulupaymentManager) {
        initManager = ulupaymentManager;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyByUnitePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        initManager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is dismissed before any branch.
        initManager.loadingDialog.dismiss();
        if (TextUtils.isEmpty(result)) {
            initManager.notifyPayFail(initManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "code" counts as 0, or success.
            int tempCode1 = JsonUtils.getIntOrDefault(jsonObject, "code", 0);
            if (tempCode1 == 0) {
                // A missing "data" gives an empty orderId, and requestAuthCode still runs.
                initManager.orderId = JsonUtils.getStringOrDefault(jsonObject, "data", "");
                initManager.requestAuthCode();
            } else {
                initManager.notifyPayFail(UluHelper.getCodeErrorMessage(tempCode1, initManager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            initManager.notifyPayFail(initManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
