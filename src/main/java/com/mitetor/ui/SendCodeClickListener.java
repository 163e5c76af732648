/*
 * Requests a mail verification code for the find-password dialog. Each click first stores a new
 * 60-second timer with 1-second ticks on the dialog, then sends a JSON body. In mode 1 the body
 * holds type 1, mail and game id and goes through resendCode; in any other mode it holds only mail
 * and game id and goes through sendMailCode.
 */
package com.mitetor.ui;

import android.view.View;

import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 发送验证码点击监听
public class SendCodeClickListener implements View.OnClickListener {

    
    public final FindPasswordDialog dialog;
    public final String mail;

    public SendCodeClickListener(FindPasswordDialog findPasswordDialog, String mail) {
        this.dialog = findPasswordDialog;
        this.mail = mail;
    }

    @Override
    public void onClick(View v) {
        FindPasswordDialog.setCountDownTimer(this.dialog, new CodeCountDownTimer(this, 60000, 1000));
        if (FindPasswordDialog.getMode(dialog) == 1) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", 1);
                json.put("mail", mail);
                json.put("gameId", UluHelper.getClientId());
            } catch (JSONException e) {
                // A failed put only prints the trace; the partly filled object is still sent.
                e.printStackTrace();
            }
            dialog.resendCode(json.toString());
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("mail", mail);
                json.put("gameId", UluHelper.getClientId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.sendMailCode(json.toString());
        }

    }
}
