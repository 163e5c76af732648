package com.mitetor;

import android.os.AsyncTask;

import com.mitetor.utils.HttpUtils;

/**
 * The AsyncTask form of the init request: shows the progress dialog, posts the init payload to
 * configUrl and hands the raw reply to the SDK, as HttpRequestRunnable and DialogMessageHandler
 * do together.
 */
public class RequestTask extends AsyncTask<String, Void, String> {
    public final SdkBase sdk;

    public RequestTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        sdk.progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        return HttpUtils.sendJsonPost(params[0], HttpUtils.configUrl, false);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        sdk.progressDialog.dismiss();
        sdk.handleInitResponse(result);
    }
}
