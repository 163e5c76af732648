/*
 * Asks the server to send a binding captcha, posting the JSON body from
 * FindPasswordDialog.resendCode while the owner's loading dialog is shown. The parsed response and
 * code are stored on the owner. Code 0 starts the owner's countdown timer; any other code is
 * logged under this class's simple name and shown through getChangeErrorMessage. An empty reply
 * and an unparsable reply both produce the no-network toast.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendCodeTask extends AsyncTask<String, Void, String> {

  public final FindPasswordDialog owner;

  public ResendCodeTask(FindPasswordDialog owner) {
    this.owner = owner;
  }

  @Override
  public String doInBackground(String... params) {
    return HttpUtils.sendJsonPost(params[0], HttpUtils.sendBindCaptchaPath, false);
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    FindPasswordDialog.getLoadingDialog(owner).show();
  }

  @Override
  public void onPostExecute(String result) {
    super.onPostExecute(result);
    FindPasswordDialog.getLoadingDialog(owner).dismiss();
    if (TextUtils.isEmpty(result)) {
      Toast.makeText(FindPasswordDialog.getActivity(owner), FindPasswordDialog.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
      return;
    } else {
      try {
        FindPasswordDialog.setResponse(owner, new JSONObject(result));
        // -4 is the fallback when the reply has no code, so such replies reach the error toast
        // rather than the timer.
        FindPasswordDialog.setResultCode(owner, JsonUtils.getIntOrDefault(FindPasswordDialog.getResponse(owner), "code", -4));

        if (FindPasswordDialog.getResultCode(owner) == 0) {
          // The timer starts only after the server accepts the request, and the owner's timer must
          // already be set.
          FindPasswordDialog.getCountDownTimer(owner).start();
        } else {
          Logger.getInstance().info(getClass().getSimpleName(), "" + FindPasswordDialog.getResultCode(owner));
          Toast.makeText(FindPasswordDialog.getActivity(owner), UluHelper.getChangeErrorMessage(
                  FindPasswordDialog.getResultCode(owner), FindPasswordDialog.getActivity(owner)), Toast.LENGTH_SHORT).show();
        }

      } catch (JSONException e) {
        e.printStackTrace();
        Toast.makeText(FindPasswordDialog.getActivity(owner), FindPasswordDialog.getActivity(owner).getResources().getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT).show();
      }
    }

  }
}
