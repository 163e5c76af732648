/*
 * Asks the server for a payment page URL for the order id saved by OrderCreateTask and opens it in
 * ThirdPayWebviewActivity. In the background the request body is rebuilt in the manager's
 * requestParams field, with a fresh timestamp and a signature over the timestamp and order id. The
 * dialog is shown around the call. A reply with code 0 launches the web page and code 40307 shows
 * a short toast. Other codes and unreadable replies go to reportPayFailure.
 */
package com.mitetor.razerpay;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求支付链接
 *
 */

public class PayRequestTask extends AsyncTask<String, Void, String> {

    public final RazerPayManager manager;


    public PayRequestTask(RazerPayManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            RazerPayManager.setRequestParams(manager, new JSONObject());
            // This new timestamp replaces the one set in buildOrderParams, and the same value is
            // both sent and passed to SignUtils.sign.
            RazerPayManager.setTimestamp(manager, System.currentTimeMillis());
            RazerPayManager.getRequestParams(manager).put("timestamp", RazerPayManager.getTimestamp(manager));
            RazerPayManager.getRequestParams(manager).put("orderId", RazerPayManager.getOrderId(manager));
            // The signature is added last, so SignUtils.sign sees only timestamp and orderId, not
            // its own key.
            RazerPayManager.getRequestParams(manager).put("signature", SignUtils.sign(RazerPayManager.getRequestParams(manager), RazerPayManager.getTimestamp(manager)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpUtils.sendJsonPost(RazerPayManager.getRequestParams(manager).toString(), HttpUtils.paymentUrlPath, false);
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
        // An empty or null response is reported as a network failure.
        if (TextUtils.isEmpty(result)) {
            manager.reportPayFailure(RazerPayManager.getActivity(manager).getResources().getString(
                    ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            // A non-JSON result throws here and is reported with the message for code 0.
            JSONObject object = new JSONObject(result);
            // getInt throws if code is missing, which lands in the catch below, whereas
            // OrderCreateTask treats a missing code as success.
            if (object.getInt("code") == 0) {
                // 成功获取支付链接
                RazerPayManager.setPayUrl(manager, JsonUtils.getStringOrDefault(object, "data", ""));
                Intent intent = new Intent(RazerPayManager.getActivity(manager), ThirdPayWebviewActivity.class);
                intent.putExtra("url", RazerPayManager.getPayUrl(manager));
                Log.e("request url is==", RazerPayManager.getPayUrl(manager));
                RazerPayManager.getActivity(manager).startActivity(intent);
            } else if (object.getInt("code") == 40307) {
                // Code 40307 only shows this toast; reportPayFailure is not called, and the dialog
                // was already dismissed above.
                Toast.makeText(RazerPayManager.getActivity(manager), "This payment method is not available in this area", Toast.LENGTH_SHORT).show();
            } else {
                manager.reportPayFailure(UluHelper.getCodeErrorMessage(object.getInt("code"), RazerPayManager.getActivity(manager)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.reportPayFailure(UluHelper.getCodeErrorMessage(0, RazerPayManager.getActivity(manager)));
        }
    }
}
