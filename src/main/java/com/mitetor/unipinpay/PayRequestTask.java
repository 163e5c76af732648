/*
 * Asks the payment service for a payment page for the order created earlier and opens that page in
 * ThirdPayWebviewActivity. The request body is built in the background and kept on the owner's
 * requestJson and timestamp fields, with orderId taken from the owner as OrderCreateTask set it.
 * After the reply the dialog is dismissed and the reply decides the outcome: an empty reply
 * reports no network, code 0 opens the page, 40307 shows a toast, and other codes report failure.
 */
package com.mitetor.unipinpay;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;
import com.mitetor.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestTask extends AsyncTask<String, Void, String> {
    public final UniPinPay owner;

    public PayRequestTask(UniPinPay owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... strings) {
        try {
            // A fresh object is made on each run, so fields from an earlier request never carry
            // over; signature is computed over gameId, timestamp and orderId before it is added
            // itself.
            UniPinPay.setRequestJson(owner, new JSONObject());
            UniPinPay.getRequestJson(owner).put("gameId", UluHelper.getClientId());
            UniPinPay.setTimestamp(owner, System.currentTimeMillis());
            UniPinPay.getRequestJson(owner).put("timestamp", UniPinPay.getTimestamp(owner));
            UniPinPay.getRequestJson(owner).put("orderId", UniPinPay.getOrderId(owner));
            UniPinPay.getRequestJson(owner).put("signature", SignUtils.sign(UniPinPay.getRequestJson(owner), UniPinPay.getTimestamp(owner)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpUtils.sendJsonPost(UniPinPay.getRequestJson(owner).toString(), HttpUtils.uniPinUrlPath, false);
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
            JSONObject jsonObject = new JSONObject(msg);
            // getInt throws when code is missing, so such a reply, like one that is not JSON, ends
            // in the catch, which reports the message for code 0.
            if (jsonObject.getInt("code") == 0) {
                UniPinPay.setPayUrl(owner, JsonUtils.getStringOrDefault(jsonObject, "data", ""));
                Intent intent = new Intent(UniPinPay.getActivity(owner), ThirdPayWebviewActivity.class);
                // The page address from data travels as the url extra; the fallback passed for a
                // missing data field is the empty string.
                intent.putExtra("url", UniPinPay.getPayUrl(owner));
                Log.e("request url is==", UniPinPay.getPayUrl(owner));
                UniPinPay.getActivity(owner).startActivity(intent);
            } else if (jsonObject.getInt("code") == 40307){
                // Only a toast is shown here: notifyPayFail is not called, so payListener gets no
                // callback for this code.
                Toast.makeText(UniPinPay.getActivity(owner), "This payment method is not available in this area", Toast.LENGTH_SHORT).show();
            } else {
                owner.notifyPayFail(UluHelper.getCodeErrorMessage(jsonObject.getInt("code"), UniPinPay.getActivity(owner)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            owner.notifyPayFail(UluHelper.getCodeErrorMessage(0, UniPinPay.getActivity(owner)));
        }
    }
}
