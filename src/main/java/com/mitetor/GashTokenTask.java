/*
 * Fetches the payment token for the current order and opens the payment SDK screen with it. The
 * background step builds a signed request in the owner's shared requestParams and timestamp, while
 * the UI steps show and dismiss the owner's dialog. A code 0 reply stores the data as authCode,
 * then launches SdkActivity for result with request code 1 and the token and order id as extras.
 * Any other reply, or unparsable JSON, reports a fixed failure message through notifyPayFail.
 */
package com.mitetor;

import android.content.Intent;
import android.os.AsyncTask;

import com.gashpoint.gpclientsdk.SdkActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GashTokenTask extends AsyncTask<String, Void, String> {
    public final PaymentManager owner;

    public GashTokenTask(PaymentManager owner) {
        this.owner = owner;
    }

    @Override // android.os.AsyncTask
    public String doInBackground(String... params) {
        try {
            // requestParams and timestamp live on the owner, so they are replaced here and later
            // rebuilt by requestPayStatus. orderId must already have been set by OrderCreateTask.
            PaymentManager.setRequestParams(this.owner, new JSONObject());
            PaymentManager.getRequestParams(this.owner).put("gameId", UluHelper.getClientId());
            PaymentManager.setTimestamp(this.owner, System.currentTimeMillis());
            PaymentManager.getRequestParams(this.owner).put("timestamp", PaymentManager.getTimestamp(this.owner));
            PaymentManager.getRequestParams(this.owner).put("orderId", this.owner.orderId);
            PaymentManager.getRequestParams(this.owner).put("ip", UluHelper.getIpAddress(this.owner.activity));
            // The signature is computed last, over every field put above and the same timestamp
            // value.
            PaymentManager.getRequestParams(this.owner).put("signature", SignUtils.generateSignature(PaymentManager.getRequestParams(this.owner), PaymentManager.getTimestamp(this.owner)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This still posts if building the JSON failed, sending only the fields put before the
        // exception.
        return HttpUtils.sendJsonPost(PaymentManager.getRequestParams(this.owner).toString(), HttpUtils.gashAuthCodePath, false);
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
            JSONObject jsonResult = new JSONObject(result);
            if (jsonResult.getInt("code") == 0) {
                PaymentManager.setAuthCode(this.owner, jsonResult.getString("data"));
                Intent intent = new Intent(this.owner.activity, SdkActivity.class);
                intent.putExtra("TOKEN", PaymentManager.getAuthCode(this.owner));
                intent.putExtra("COID", this.owner.orderId);
                this.owner.activity.startActivityForResult(intent, 1);
            } else {
                this.owner.notifyPayFail("获取GASH token 失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.owner.notifyPayFail("获取GASH token 失败");
        }
    }
}
