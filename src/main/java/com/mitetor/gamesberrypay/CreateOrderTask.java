/*
 * Creates the server order for a payment and then hands off to the pay URL request. The task
 * follows the AsyncTask path: onPreExecute shows the shared progress dialog, and doInBackground
 * posts the signed JSON body to the order path. onPostExecute dismisses the dialog, then either
 * stores the returned order id and starts the pay request, or reports the failure through the
 * manager.
 */
package com.mitetor.gamesberrypay;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建uluOrderId异步任务
 */
@SuppressLint("StaticFieldLeak")
final class CreateOrderTask extends AsyncTask<String, Void, String> {

    private final GamesBerryPayManager payManager;


    CreateOrderTask(GamesBerryPayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    protected String doInBackground(String... strings) {

        // strings[0] is the body built by buildCreateOrderParams; an empty reply is handled in
        // onPostExecute.
        return HttpUtils.sendJsonPost(strings[0], HttpUtils.applyByUnitePath, false);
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

        if (TextUtils.isEmpty(s)) {
            payManager.notifyPayFail(GamesBerryPayManager.getActivity(payManager).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        } else {

            try {

                JSONObject orderResult = new JSONObject(s);
                // A reply with no code counts as 0, so it takes the success branch; the product
                // query defaults to 1 instead.
                int code = JsonUtils.getIntOrDefault(orderResult, "code", 0);
                if (code == 0) {

                    String uluOrderId = JsonUtils.getStringOrDefault(orderResult, "data", "");
                    // A missing data field leaves the order id as an empty string, and the pay
                    // request still starts with it.
                    GamesBerryPayManager.setOrderId(payManager, uluOrderId);

                    GamesBerryPayManager.startPayRequest(payManager);

                } else {
                    payManager.notifyPayFail(UluHelper.getCodeErrorMessage(code, GamesBerryPayManager.getActivity(payManager)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                payManager.notifyPayFail(UluHelper.getCodeErrorMessage(0, GamesBerryPayManager.getActivity(payManager)));
            }
        }

    }
}
