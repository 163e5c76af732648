/*
 * Sends the signed pay-result query built by checkPayResult in the background while the loading
 * dialog is up, and turns the reply into the final callback. Code 0 calls notifyPaySuccess, and
 * every other outcome, including an empty reply or bad JSON, calls notifyPayFail.
 */
package com.mitetor.unipinpay;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultTask extends AsyncTask<String, Void, String> {
    public final UniPinPay owner;

    public PayResultTask(UniPinPay owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.uniPinPayPath, false);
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
            // The fallback passed is 0, which is the value that leads to notifyPaySuccess.
            int res = JsonUtils.getIntOrDefault(obj, "code", 0);
            if (res == 0) {
                owner.notifyPaySuccess();
            } else {
                // Unlike the other tasks, a nonzero code gives this fixed text rather than the
                // message mapped from the code.
                owner.notifyPayFail("request Pay Result fail");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.notifyPayFail(UluHelper.getCodeErrorMessage(0, UniPinPay.getActivity(owner)));
        }
    }
}
