/*
 * Runs the user-info request in the background, with the caller's JSON body as its only parameter,
 * then turns the reply into screen state on UserCenterActivity on the main thread. The activity's
 * progress dialog spans the request: it is shown in onPreExecute and dismissed first in
 * onPostExecute, whatever the outcome. The parsed reply and its code are stored on the activity
 * before anything is shown, so code there can read them afterwards.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户信息: posts {gameId, token} to the user-info path and fills the user center from the reply
 * (data: mail, facebookBound, googleBound): the mail, the unbind/bind text of the Facebook and
 * Google rows, and the safety status.
 */
public class FetchUserInfoTask extends AsyncTask<String, Void, String> {

    public final UserCenterActivity activity;

    public FetchUserInfoTask(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the JSON body; sendJsonPost returns an empty string on any failure.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.userInfoPath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        UserCenterActivity.getProgressDialog(activity).show();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        UserCenterActivity.getProgressDialog(activity).dismiss();
        // An empty reply means the post failed, so the message for code -1 is shown.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(activity, UluHelper.getInfoErrorMessage(-1, activity), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            UserCenterActivity.setResponse(activity, new JSONObject(result));
            // A reply without an integer code counts as -4 and so takes the error toast.
            UserCenterActivity.setResultCode(activity, JsonUtils.getIntOrDefault(UserCenterActivity.getResponse(activity), "code", -4));
            if (UserCenterActivity.getResultCode(activity) != 0) {
                Toast.makeText(activity, UluHelper.getInfoErrorMessage(UserCenterActivity.getResultCode(activity), activity), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = UserCenterActivity.getResponse(activity).getJSONObject("data");
            activity.emailText.setText(JsonUtils.getStringOrDefault(data, "mail", ""));
            activity.facebookBindText.setText(bindText(JsonUtils.getBooleanOrDefault(data, "facebookBound", false)));
            activity.googleBindText.setText(bindText(JsonUtils.getBooleanOrDefault(data, "googleBound", false)));
            // Reached only with code 0, so the status update receives 0 here.
            UserCenterActivity.updateUserStatus(activity, UserCenterActivity.getResultCode(activity));
        } catch (JSONException e) {
            // A reply that is not JSON, or that has code 0 but no data object, ends here with the
            // -1 message.
            e.printStackTrace();
            Toast.makeText(activity, UluHelper.getInfoErrorMessage(-1, activity), Toast.LENGTH_SHORT).show();
        }
    }

    // A bound row offers to unbind (the text the bind click listeners test), else to bind.
    private String bindText(boolean bound) {
        return activity.getString(ResourceUtils2.getStringId(bound ? "ulu_go_unbinder" : "ulu_go_binder"));
    }
}
