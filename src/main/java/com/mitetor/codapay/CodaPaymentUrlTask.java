/*
 * Asks the server for a Coda transaction id for manager.orderId and opens the payment page for it
 * in ThirdPayWebviewActivity. doInBackground builds a signed body in the manager's shared
 * orderJson, with a new timestamp and the device locale's country code. onPostExecute picks the
 * sandbox or live page according to manager.sandboxMode. The loading dialog is shown before the
 * request and dismissed before the reply is handled.
 */
package com.mitetor.codapay;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;

public class CodaPaymentUrlTask extends AsyncTask<String, Void, String> {
    public final CodaPayManager manager;

    public CodaPaymentUrlTask(CodaPayManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... params) {

        try {
            // A new object each run, so no fields are left over from an earlier request.
            CodaPayManager.setOrderJson(manager, new JSONObject());
            CodaPayManager.getOrderJson(manager).put("gameId", UluHelper.getClientId());
            CodaPayManager.setTimestamp(manager, System.currentTimeMillis());
            CodaPayManager.getOrderJson(manager).put("timestamp", CodaPayManager.getTimestamp(manager));
            // The country of the configuration locale, for example "SG", or "" when the locale has
            // no country.
            String countryCode = manager.activity.getResources().getConfiguration().locale.getCountry();
            CodaPayManager.getOrderJson(manager).put("countryCode", countryCode);
            CodaPayManager.getOrderJson(manager).put("orderId", manager.orderId);
            // The signature is put last and uses the same timestamp that was just written into the
            // body.
            CodaPayManager.getOrderJson(manager).put("signature", SignUtils.sign(CodaPayManager.getOrderJson(manager), CodaPayManager.getTimestamp(manager)));
        } catch (JSONException e) {
            // Only logged; the post below still sends whatever fields were added.
            e.printStackTrace();
        }
        return HttpUtils.sendJsonPost(CodaPayManager.getOrderJson(manager).toString(), HttpUtils.codaPayTxnIdPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        manager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        manager.loadingDialog.dismiss();
        // A null or empty reply is treated as having no network.
        if (TextUtils.isEmpty(s)) {
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject response = new JSONObject(s);
            // getInt throws when "code" is missing, so such a reply ends in the code 0 message
            // below.
            int code = response.getInt("code");
            if (code == 0) {
                // A missing data field stores "", which leaves txn_id empty in the page address.
                CodaPayManager.setTxnId(manager, JsonUtils.getStringOrDefault(response, "data", ""));
                String payUrl;
                if (manager.sandboxMode) {
                    payUrl = "https://sandbox.codapayments.com/airtime/begin?type=3&txn_id=" + CodaPayManager.getTxnId(manager) + "&browser_type=mobile-web";
                } else {
                    payUrl = "https://airtime.codapayments.com/airtime/begin?type=3&txn_id=" + CodaPayManager.getTxnId(manager) + "&browser_type=mobile-web";
                }
                Intent intent = new Intent(manager.activity, ThirdPayWebviewActivity.class);
                intent.putExtra("url", payUrl);
                Log.e("request url is==", payUrl);
                // The page is opened from the manager's activity, and this task itself reports no
                // payment result.
                manager.activity.startActivity(intent);
            } else if (code == 40307) {
                // For this code only a short toast is shown; the pay listener is not called, and
                // the dialog has already been dismissed.
                Toast.makeText(manager.activity, "This payment method is not available in this area", Toast.LENGTH_SHORT).show();
            } else {
                manager.notifyPayFail(UluHelper.getCodeErrorMessage(code, manager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyPayFail(UluHelper.getCodeErrorMessage(0, manager.activity));
        }
    }

}
