/*
 * Checks a store order for a BasePayManager with the same shape as CheckOrderTask, but uses the
 * flow's step counter, progressDialog and checkOrderPath. The dialog opens before the request. An
 * empty reply posts message -2 after 5000 ms, up to four times. Code 0 resets step and calls
 * onCancel. Other codes report through checkOrderListener and onPayFail.
 */
package com.mitetor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the checkOrderPath URL. It retries empty replies through the handler, and on success clears
 * stored pay orders and logs a Facebook event.
 */
public class StoreCheckOrderTask extends AsyncTask<String, Void, String> {
    public final BasePayManager payFlow;

    public StoreCheckOrderTask(BasePayManager payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], payFlow.checkOrderPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        payFlow.progressDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            // step values 0 to 3 allow another try. The fifth empty reply in a row finds step at
            // 4, resets it and fails with the no-network text.
            if (payFlow.step < 4) {
                payFlow.step++;
                Logger.getInstance().debug(payFlow.logTag, "count==" + payFlow.step);
                payFlow.handler.sendEmptyMessageDelayed(-2, 5000);
            } else {
                payFlow.step = 0;
                payFlow.progressDialog.dismiss();
                payFlow.onPayFail(payFlow.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "code" becomes -4 and fails.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", -4);
            if (code == 0) {
                UluHelper.setPayOrders("");
                // Logs the stored orders right after they are set, at error level.
                Log.e("getall2==", UluHelper.getPayOrders());
                if (payFlow.step > 0) {
                    payFlow.step = 0;
                }
                // onCancel is called before the event is logged.
                payFlow.onCancel();
                //付费注册埋点
                Bundle parameters = new Bundle();
                parameters.putString("fb_mobile_add_payment_info", "SUCCESS");
                AppEventsLogger.newLogger(payFlow.activity).logEvent("fb_mobile_complete_registration", parameters);
            } else {
                // A pending order check is told once and set to CHECK_END before the payment
                // failure is reported.
                if (payFlow.checkOrderStatus == CheckOrderStatus.HAS_ORDER) {
                    payFlow.checkOrderStatus = CheckOrderStatus.CHECK_END;
                    payFlow.checkOrderListener.onCheckOrderFail(UluHelper.getCodeErrorMessage(code, payFlow.activity));
                }
                payFlow.onPayFail(UluHelper.getCodeErrorMessage(code, payFlow.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable reply uses the message for code 0.
            payFlow.onPayFail(UluHelper.getCodeErrorMessage(0, payFlow.activity));
        }
    }
}
