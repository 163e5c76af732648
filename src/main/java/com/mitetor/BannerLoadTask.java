/*
 * Fetches the banner list off the main thread and either shows it in a dialog or closes the
 * activity. doInBackground posts the client id, access token and current time to the banners path,
 * while onPreExecute and onPostExecute show and dismiss sdk.progressDialog around it. The response
 * overwrites sdk.initParams and sdk.bannerStatus on the shared SdkBase, and when the status is 200
 * its records become PayParams shown by a BannerDialog.
 */
package com.mitetor;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.PayParams;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.BannerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerLoadTask extends AsyncTask<String, Void, String> {
    public final SdkBase sdk;
    public final Activity activity;


    public BannerLoadTask(SdkBase sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... args) {
        // Stays null when building the request throws JSONException, and onPostExecute handles
        // that like an empty response; the execute args are never read.
        String s = null;
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("clientId", UluHelper.getClientId());
            reqObj.put("token", UluHelper.getAccessToken());
            reqObj.put("currentTime", System.currentTimeMillis());
            s = HttpUtils.sendJsonPost(reqObj.toString(), HttpUtils.allBannersPath, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        sdk.progressDialog.show();
    }

    @Override
    public void onPostExecute(String results) {
        super.onPostExecute(results);
        sdk.progressDialog.dismiss();

        // Null or empty results show the message for code 0 and finish the activity. The toast
        // uses sdk.activity, but finish acts on the activity passed to the constructor.
        if (TextUtils.isEmpty(results)) {
            Toast.makeText(sdk.activity, UluHelper.getCodeErrorMessage(0, sdk.activity), Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }


        try {

            // Text that is not valid JSON, or a 200 response with no data or records, throws here
            // or below and only prints the trace: the progress dialog is already dismissed, no
            // banner appears and the activity stays open.
            sdk.initParams = new JSONObject(results);
            // A missing status gives 0, which takes the error branch.
            sdk.bannerStatus = JsonUtils.getIntOrDefault(sdk.initParams, "status", 0);

            if (sdk.bannerStatus == 200) {
                JSONObject dataObj = sdk.initParams.getJSONObject("data");
                String httpUrl = JsonUtils.getStringOrDefault(dataObj, "httpUrl", "");
                JSONArray recordArray = dataObj.getJSONArray("records");
                List<PayParams> paramsList = new ArrayList<>();
                // An empty records array finishes the activity rather than showing an empty
                // dialog.
                if (recordArray.length() > 0) {
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject jsonObject = recordArray.getJSONObject(i);
                        PayParams params = new PayParams();
                        // Record fields map onto PayParams as they stand: bgUrl into productId,
                        // the top-level httpUrl shared by all records into token, targetUrl into
                        // notifyUrl and title into orderNo.
                        params.setProductId(JsonUtils.getStringOrDefault(jsonObject, "bgUrl", ""));
                        params.setToken(httpUrl);
                        params.setNotifyUrl(JsonUtils.getStringOrDefault(jsonObject, "targetUrl", ""));
                        params.setOrderNo(JsonUtils.getStringOrDefault(jsonObject, "title", ""));
                        // Only a targetJumpFlag of exactly 1 sets verified; values such as 0 or 2,
                        // or a missing flag (read as 0), all give false.
                        if (JsonUtils.getIntOrDefault(jsonObject, "targetJumpFlag", 0) == 1) {
                            params.setVerified(true);
                        } else {
                            params.setVerified(false);
                        }
                        paramsList.add(params);
                    }
                    BannerDialog bannerDialog = new BannerDialog(activity, ResourceUtils2.getStyleId("ulu_progress"));
                    bannerDialog.setBanners(paramsList);
                    bannerDialog.show();
                } else {
                    activity.finish();
                }


            } else {
                // The activity is finished first, then it serves as the context for the message
                // UluHelper maps to this status.
                activity.finish();
                Toast.makeText(activity, UluHelper.getCodeErrorMessage(sdk.bannerStatus, activity), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
