/*
 * Posts a JSON body built by the caller to the MyCard pay endpoint and turns the reply code into
 * payment success or failure on the manager. The loading dialog is shown during the request.
 */
package com.mitetor;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

public class MyCardQueryTask extends AsyncTask<String, Void, String> {
    public final ULUPaymentManager manager;

    public MyCardQueryTask(ULUPaymentManager manager) {
        this.manager = manager;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] must be the JSON body; calling execute with no argument throws here.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.myCardPayPath, false);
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
        try {
            JSONObject response = new JSONObject(s);
            // A missing code becomes -1 and is stored as the manager's check state. Such a reply
            // therefore fails through the code-message path and not the no-network path.
            ULUPaymentManager.setCheckState(manager, JsonUtils.getIntOrDefault(response, "code", -1));
            if (ULUPaymentManager.getCheckState(manager) == 0) {
                manager.notifyPaySuccess();
            } else {
                manager.notifyPayFail(UluHelper.getCodeErrorMessage(ULUPaymentManager.getCheckState(manager)
                        , manager.activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            manager.notifyPayFail(manager.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }
}
