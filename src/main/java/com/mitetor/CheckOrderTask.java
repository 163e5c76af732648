/*
 * Posts an order check to the manager's serverUrl off the main thread, then handles the reply on
 * the main thread. The loading dialog is shown before the request. An empty reply is retried
 * through the manager's handler. Any non-zero code or unreadable reply ends the payment through
 * onPayFailed. The retry count is kept in the shared PayManager.retryCount.
 */
package com.mitetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderTask extends AsyncTask<String, Void, String> {
    public final PayManager payManager;

    public CheckOrderTask(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public String doInBackground(String... strings) {
        return HttpUtils.sendJsonPost(strings[0], payManager.serverUrl, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        payManager.loadingDialog.show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            // retryCount values 0 to 3 each allow one more try: message -2 is posted after 5000 ms
            // and the dialog stays up. When the count reaches 4, the fifth empty reply in a row
            // resets it to 0 and fails with the no-network text.
            if (payManager.retryCount < 4) {
                payManager.retryCount++;
                Logger.getInstance().debug(payManager.tag, "count==" + payManager.retryCount);
                payManager.handler.sendEmptyMessageDelayed(-2, 5000);
            } else {
                payManager.retryCount = 0;
                payManager.loadingDialog.dismiss();
                payManager.onPayFailed(payManager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without "code" becomes -4, so it takes the failure branch.
            int code = JsonUtils.getIntOrDefault(jsonObject, "code", -4);
            if (code == 0) {
                if (payManager.retryCount > 0) {
                    payManager.retryCount = 0;
                }
            } else {
                // When an order check is pending, its listener is told once and the status moves
                // to CHECK_END before the payment failure is reported.
                if (payManager.checkOrderStatus == CheckOrderStatus.HAS_ORDER) {
                    payManager.checkOrderStatus = CheckOrderStatus.CHECK_END;
                    payManager.checkOrderListener.onCheckOrderFail(UluHelper.getCodeErrorMessage(code, payManager.activity));
                }
                payManager.onPayFailed(UluHelper.getCodeErrorMessage(code, payManager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payManager.onPayFailed(UluHelper.getCodeErrorMessage(0, payManager.activity));
        }
    }
}
