/*
 * Validates the email typed into the ForgetPasswordPresenter and then asks for a captcha: a bind
 * code when mode is 1, otherwise a forgot-password code. The trimmed input is stored on the
 * presenter first and read back for each check.
 */
package com.mitetor.ui;

import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitMailClickListener implements View.OnClickListener {

    public final int mode;
    public final ForgetPasswordPresenter dialog;

    public SubmitMailClickListener(ForgetPasswordPresenter dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        ForgetPasswordPresenter.setUserName(dialog, ForgetPasswordPresenter.getUserNameInput(dialog).getText().toString().trim());
        // Register type 2 is the value AccountActionTask sets after binding. The stored account
        // value is "mail&password", so split("&")[0] yields the bound mail.
        if (UluHelper.getRegisterType() == 2 && UluHelper.isEnterUserCenter() &&
                !ForgetPasswordPresenter.getUserName(dialog).equals(UluHelper.getAccountPwd().split("&")[0])) {
            // 已绑定邮箱且在用户中心时，输入的邮箱须与绑定的邮箱一致
            Toast.makeText(ForgetPasswordPresenter.getActivity(dialog), ForgetPasswordPresenter.getActivity(dialog).getResources().getText(ResourceUtils2.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
            return;
        }

        // Accepts a local part of word characters, hyphens and dots. After the @ it accepts either
        // dotted labels or a bracketed three-part numeric prefix, ending in 2 to 4 letters or 1 to
        // 3 digits with an optional closing bracket.
        String regEx = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        if (ForgetPasswordPresenter.getUserName(dialog).matches(regEx)) {
            if (mode == 1) {
                JSONObject json = new JSONObject();
                try {
                    // Bind requests also carry type "1"; reset requests send only mail and gameId.
                    json.put("type", "1");
                    json.put("mail", ForgetPasswordPresenter.getUserName(dialog));
                    json.put("gameId", UluHelper.getClientId());
                    dialog.sendBindMailCode(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("mail", ForgetPasswordPresenter.getUserName(dialog));
                    json.put("gameId", UluHelper.getClientId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.sendForgetPasswordCode(json.toString());
            }

        } else {
            Toast.makeText(ForgetPasswordPresenter.getActivity(dialog), ForgetPasswordPresenter.getActivity(dialog).getResources().getText(ResourceUtils2.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
        }
    }
}
