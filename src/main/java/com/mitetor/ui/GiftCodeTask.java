/*
 * Posts a gift-exchange body in the background and maps the reply to a single centered toast. The
 * owning GiftCodeRequest supplies the loading dialog and activity and keeps the parsed reply, its
 * code and the toast. The loading dialog is shown before the post and dismissed before any result
 * handling, so it closes on every path.
 */
package com.mitetor.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that submits a gift redemption request.
 */
public class GiftCodeTask extends AsyncTask<String, Void, String> {

    public final GiftCodeRequest owner;

    /**
     * Creates the task.
     *
     * @param owner owning gift code request
     */
    public GiftCodeTask(GiftCodeRequest owner) {
        this.owner = owner;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the signed body built by GiftCodeRequest.submitGiftCode.
        return HttpUtils.sendJsonPost(params[0], HttpUtils.giftExchangePath, false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        GiftCodeRequest.getLoadingDialog(owner).show();
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        GiftCodeRequest.getLoadingDialog(owner).dismiss();
        // A null or empty reply shows the no-network text.
        if (TextUtils.isEmpty(s)) {
            GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT));
            // Every toast in this method is centered with zero offsets.
            GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
            GiftCodeRequest.getToast(owner).show();
        } else {
            try {
                GiftCodeRequest.setResponse(owner, new JSONObject(s));
                // A missing or unreadable code becomes -4, which lands in the default branch.
                GiftCodeRequest.setCode(owner, JsonUtils.getIntOrDefault(GiftCodeRequest.getResponse(owner),"code",-4));
                // Code 0 and codes 40015 through 40018 each select their own string resource. For
                // example, 40017 shows ulu_giftcode_used. Any other code, including the fallback
                // -4, shows ulu_giftcode_failed.
                switch (GiftCodeRequest.getCode(owner)) {
                    case 0:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_gift_suc")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                    case 40015:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_giftcode_invalid")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                    case 40016:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_giftcode_err")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                    case 40017:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_giftcode_used")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                    case 40018:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_gift_limit")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                    default:
                        GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_giftcode_failed")), Toast.LENGTH_SHORT));
                        GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                        GiftCodeRequest.getToast(owner).show();
                        break;
                }
            } catch (JSONException e) {
                // A reply that is not JSON is shown as no reply is.
                e.printStackTrace();
                GiftCodeRequest.setToast(owner, ToastHelper.makeText(GiftCodeRequest.getActivity(owner), GiftCodeRequest.getActivity(owner).getString(ResourceUtils2.getStringId("ulu_no_network")), Toast.LENGTH_SHORT));
                GiftCodeRequest.getToast(owner).setGravity(Gravity.CENTER, 0, 0);
                GiftCodeRequest.getToast(owner).show();

            }
        }
    }
}
