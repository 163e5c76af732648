/*
 * Second step of a P99 purchase: in the background it signs a request for owner.orderId and posts
 * it, then on the main thread either opens the returned page for request code 10005 or reports a
 * failure through owner.onPayFail. A closed page with that request code is what
 * P99PayManager.onActivityResult waits for before it checks the order.
 */
package com.mitetor;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the P99 pay page of owner.orderId and opens it in ThirdPayWebviewActivity
 * for request code 10005.
 */
public class P99PayUrlTask extends AsyncTask<String, Void, String> {

    public final P99PayManager owner;

    public P99PayUrlTask(P99PayManager manager) {
        this.owner = manager;
    }

    @Override
    public String doInBackground(String... strings) {
        JSONObject json = new JSONObject();
        // A JSONException is only printed, and the request is still posted with whatever fields
        // were added.
        try {
            long timestamp = System.currentTimeMillis();
            json.put("gameId", UluHelper.getClientId());
            json.put("timestamp", timestamp);
            // orderId is read on the background thread, at the time the task runs.
            json.put("orderId", owner.orderId);
            json.put("signature", SignUtils.sign(json, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpUtils.sendJsonPost(json.toString(), HttpUtils.p99PayUrlPath, false);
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
            int resultCode = JsonUtils.getIntOrDefault(responseJson, "code", -4);
            if (resultCode == 0) {
                Intent intent = new Intent(owner.activity, ThirdPayWebviewActivity.class);
                // A missing data field gives an empty url, and the page is still opened.
                intent.putExtra("url", JsonUtils.getStringOrDefault(responseJson, "data", ""));
                // 10005 must match the request code P99PayManager.onActivityResult checks, or the
                // order is never checked.
                owner.activity.startActivityForResult(intent, 10005);
            } else {
                owner.onPayFail(UluHelper.getCodeErrorMessage(resultCode, owner.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.onPayFail(owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
