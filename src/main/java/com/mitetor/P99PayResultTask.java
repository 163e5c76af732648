/*
 * Checks with the server whether a P99 order was paid once the pay page has closed: the post runs
 * in the background while the owner's progress dialog shows, and the reply becomes
 * notifyPaySuccess or onPayFail on the owner.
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

/**
 * After the P99 pay page closes: posts the signed order check in params[0]; code 0 means the order
 * was paid.
 */
public class P99PayResultTask extends AsyncTask<String, Void, String> {

    public final P99PayManager owner;

    public P99PayResultTask(P99PayManager manager) {
        this.owner = manager;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the signed gameId, timestamp and orderId body built by
        // P99PayManager.onActivityResult.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.p99PayPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        owner.progressDialog.show();
    }

    @Override
    public void onPostExecute(String data) {
        super.onPostExecute(data);
        // Dismissed before any branch; onPayFail and notifyPaySuccess dismiss it again.
        owner.progressDialog.dismiss();
        if (TextUtils.isEmpty(data)) {
            owner.onPayFail(owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            // A missing code counts as -1, so it is reported as an error.
            int resultCode = JsonUtils.getIntOrDefault(new JSONObject(data), "code", -1);
            if (resultCode == 0) {
                owner.notifyPaySuccess();
            } else {
                owner.onPayFail(UluHelper.getCodeErrorMessage(resultCode, owner.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.onPayFail(owner.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
