/*
 * Fetches the payment page URL for the order created just before and opens that page.
 * doInBackground builds a fresh signed body with the current timestamp and the manager's order id,
 * stores the body and timestamp on the manager, and posts it. onPostExecute runs on the main
 * thread: it dismisses the dialog shown in onPreExecute and then opens the page, shows a toast, or
 * reports failure through the manager.
 */
package com.mitetor.gamesberrypay;

import android.annotation.SuppressLint;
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
 * 获取支付链接异步任务
 */
@SuppressLint("StaticFieldLeak")
final class PayRequestTask extends AsyncTask<String, Void, String> {

    private final GamesBerryPayManager payManager;

    PayRequestTask(GamesBerryPayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            // A new object is made per request, so fields from an earlier request never carry
            // over; the manager field is written here from the background thread and read back in
            // the next lines.
            GamesBerryPayManager.setOrderParams(payManager, new JSONObject());
            GamesBerryPayManager.setTimestamp(payManager, System.currentTimeMillis());
            GamesBerryPayManager.getOrderParams(payManager).put("timestamp", GamesBerryPayManager.getTimestamp(payManager));
            // If the order id is null, JSONObject.put removes the key, so the body is sent without
            // orderId.
            GamesBerryPayManager.getOrderParams(payManager).put("orderId", GamesBerryPayManager.getOrderId(payManager));
            // The signature is put last, after timestamp and orderId, and is signed with the same
            // timestamp value that was sent.
            GamesBerryPayManager.getOrderParams(payManager).put("signature", SignUtils.sign(GamesBerryPayManager.getOrderParams(payManager),GamesBerryPayManager.getTimestamp(payManager)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the body holds only the fields put before the error and is still sent.
        return HttpUtils.sendJsonPost(GamesBerryPayManager.getOrderParams(payManager).toString(), HttpUtils.gamesBerryPayUrlPath, false);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        GamesBerryPayManager.getProgressDialog(payManager).show();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        GamesBerryPayManager.getProgressDialog(payManager).dismiss();

        // An empty reply is reported as no network and skips JSON parsing.
        if (TextUtils.isEmpty(s)) {
            payManager.notifyPayFail(GamesBerryPayManager.getActivity(payManager).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            // A missing or non-numeric code makes getInt throw, so it is handled the same way as a
            // reply that is not JSON.
            JSONObject result = new JSONObject(s);
            // Code 0 carries the pay URL in data and opens it in the web page activity. Code 40307
            // only shows a region toast; any other code, or a reply that is not JSON, fails the pay.
            if (result.getInt("code")==0){
                GamesBerryPayManager.setPayUrl(payManager, JsonUtils.getStringOrDefault(result, "data", ""));
                //启动第三方支付页面

                Intent connectIntent = new Intent(GamesBerryPayManager.getActivity(payManager), ThirdPayWebviewActivity.class);
                // The URL travels as the "url" extra; an empty data field still opens the page,
                // with an empty url.
                connectIntent.putExtra("url", GamesBerryPayManager.getPayUrl(payManager));
                Log.e("request url is==", GamesBerryPayManager.getPayUrl(payManager));
                GamesBerryPayManager.getActivity(payManager).startActivity(connectIntent);

            }else if (result.getInt("code")==40307){
                Toast.makeText(GamesBerryPayManager.getActivity(payManager), "This payment method is not available in this area",Toast.LENGTH_SHORT).show();
            }else {
                payManager.notifyPayFail(UluHelper.getCodeErrorMessage(result.getInt("code"), GamesBerryPayManager.getActivity(payManager)));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            payManager.notifyPayFail(UluHelper.getCodeErrorMessage(0, GamesBerryPayManager.getActivity(payManager)));
        }

    }
}
