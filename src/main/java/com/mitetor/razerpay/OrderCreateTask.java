/*
 * Sends the signed order body built by RazerPayManager to the order endpoint on a background
 * thread, then, back in onPostExecute, turns the reply into an order id and starts the
 * payment-link request. The manager's dialog is shown before the call and dismissed when it
 * returns. Each failure path ends in manager.reportPayFailure.
 */
package com.mitetor.razerpay;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 *
 */

public class OrderCreateTask extends AsyncTask<String, Void, String> {

    public final RazerPayManager manager;

    public OrderCreateTask(RazerPayManager manager) {
        this.manager = manager;
    }


    @Override
    public String doInBackground(String... params) {
        // params[0] is the order body that createOrder passed to execute; an empty or null return
        // is treated below as no network.
        return HttpUtils.sendJsonPost(params[0],HttpUtils.applyByUnitePath,false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        RazerPayManager.getDialog(manager).show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        RazerPayManager.getDialog(manager).dismiss();
        if (TextUtils.isEmpty(result)) {
            manager.reportPayFailure(RazerPayManager.getActivity(manager).getResources().getString(
                    ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A reply without a code reads as 0 and counts as success, and the order id then
            // defaults to an empty string.
            int code = JsonUtils.getIntOrDefault(object, "code", 0);
            if (code == 0) {
                String orderId = JsonUtils.getStringOrDefault(object, "data", "");
                // The id is kept on the manager because PayRequestTask reads it back to sign the
                // link request.
                RazerPayManager.setOrderId(manager, orderId);
                // 请求支付链接
                RazerPayManager.startPayRequest(manager);
            } else {
                String msg = UluHelper.getCodeErrorMessage(code, RazerPayManager.getActivity(manager));
                manager.reportPayFailure(msg);
            }
        } catch (JSONException e) {
            // A parse error is reported with the message for code 0.
            e.printStackTrace();
            manager.reportPayFailure(UluHelper.getCodeErrorMessage(0, RazerPayManager.getActivity(manager)));
        }
    }
}
