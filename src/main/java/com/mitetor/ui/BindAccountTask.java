/*
 * Binds or unbinds an account for UserCenterActivity, choosing the path by isBinding on the worker
 * thread and posting params[0] through HttpUtils.post while the activity's progress dialog is
 * shown. The parsed response and code are stored on the activity. Code 0 refreshes the user info,
 * and codes 40512 and 40514 get a message from getCodeErrorMessage. Every other outcome, including
 * an empty reply or unparsable JSON, shows the failure message.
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

public class BindAccountTask extends AsyncTask<String, Void, String>{

    /**
     * Activity that owns the progress dialog and the binding flag and receives the response.
     */
    public final UserCenterActivity activity;

    public BindAccountTask(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... params) {
		if(UserCenterActivity.isBinding(activity)){
			return HttpUtils.post(params[0], HttpUtils.bindingAltPath);
		}else{
			return HttpUtils.post(params[0], HttpUtils.unBindPath);
		}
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
		if(TextUtils.isEmpty(result)){
            // Each failure path passes both the bind and the unbind failure ids to
            // showToastMessage.
            UserCenterActivity.showToastMessage(activity, ResourceUtils2.getStringId("ulu_bind_fail"), ResourceUtils2.getStringId("ulu_rmbind_fail"));
			return;
		}

		try {
            UserCenterActivity.setResponse(activity, new JSONObject(result));

            // A missing code falls back to -4, which lands in the generic failure branch.
            UserCenterActivity.setResultCode(activity, JsonUtils.getIntOrDefault(UserCenterActivity.getResponse(activity), "code", -4));
            if ((UserCenterActivity.getResultCode(activity) == 0)) {
                UserCenterActivity.showToastMessage(activity, ResourceUtils2.getStringId("ulu_bind_success"), ResourceUtils2.getStringId("ulu_rmbind_success"));
                UserCenterActivity.refreshUserInfo(activity);

            } else if ((UserCenterActivity.getResultCode(activity) == 40512) || (UserCenterActivity.getResultCode(activity) == 40514)) {
                Toast.makeText(activity, UluHelper.getCodeErrorMessage(UserCenterActivity.getResultCode(activity), activity), Toast.LENGTH_SHORT).show();
            } else {
                UserCenterActivity.showToastMessage(activity, ResourceUtils2.getStringId("ulu_bind_fail"), ResourceUtils2.getStringId("ulu_rmbind_fail"));
            }
		} catch (JSONException e) {
			e.printStackTrace();
            UserCenterActivity.showToastMessage(activity, ResourceUtils2.getStringId("ulu_bind_fail"), ResourceUtils2.getStringId("ulu_rmbind_fail"));
		}
		
	}
}
