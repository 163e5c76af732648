/*
 * Posts a signed order-creation request off the main thread while the loading dialog is shown,
 * then reads the reply on the main thread. On code 0 the order id from data is stored on the owner
 * and the pay request is started. An empty reply, a nonzero code or unparsable JSON ends in
 * notifyPayFail with a matching message.
 */
package com.mitetor.unipinpay;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.utils.ResourceUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateTask extends AsyncTask<String, Void, String> {
    public final UniPinPay owner;

    public OrderCreateTask(UniPinPay owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyByUnitePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        UniPinPay.getDialog(owner).show();
    }

    @Override
    public void onPostExecute(String msg) {
        super.onPostExecute(msg);
        UniPinPay.getDialog(owner).dismiss();
        if (TextUtils.isEmpty(msg)) {
            owner.notifyPayFail(UniPinPay.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject obj = new JSONObject(msg);
            // The fallback passed is 0, the success value, whereas parseProducts passes 1.
            int res = JsonUtils.getIntOrDefault(obj, "code", 0);
            if (res == 0) {
                String orderID = JsonUtils.getStringOrDefault(obj, "data", "");
                // The id must be stored before the pay request starts, because PayRequestTask
                // reads it from the owner.
                UniPinPay.setOrderId(owner, orderID);
                UniPinPay.triggerPayRequest(owner);
            } else {
                owner.notifyPayFail(UluHelper.getCodeErrorMessage(res, UniPinPay.getActivity(owner)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.notifyPayFail(UluHelper.getCodeErrorMessage(0, UniPinPay.getActivity(owner)));
        }
    }
}
