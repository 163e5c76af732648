/*
 * Sends a mail code to the address in the name field: after validation the button is disabled, a
 * progress dialog shows and the post runs on a new thread, whose reply returns to the UI thread
 * through a post on the button. onResult then either re-enables the button with an error toast or
 * starts a 60-second countdown kept in sdk.countDownTimer.
 */
package com.mitetor;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Send code" of the registration dialog: asks the server to mail a code to the entered address
 * (the same request as the bind code, refused for a mail already in use). Once sent, the button
 * counts 60 s down before it can send again.
 */
public class SendMailCodeClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public SendMailCodeClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        String mail = sdk.userNameInput.getText().toString().trim();
        if (!SdkBase.isValidEmail(mail)) {
            Toast.makeText(sdk.loginActivity, sdk.loginActivity.getString(ResourceUtils2.getStringId("ulu_error_mail")), Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("mail", mail);
            json.put("gameId", UluHelper.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled before the request so a second tap cannot send another; onResult enables it
        // again on failure or when the countdown ends.
        sdk.sendEmail.setEnabled(false);
        sdk.loginProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = HttpUtils.sendJsonPost(json.toString(), HttpUtils.sendBindCaptchaPath, false);
                // View.post runs onResult on the UI thread, which the dialog, toast and timer
                // need.
                sdk.sendEmail.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    public void onResult(String result) {
        sdk.loginProgressDialog.dismiss();
        // Stays -4 for an empty or unparsable reply, so those show the error message for -4.
        int code = -4;
        if (!TextUtils.isEmpty(result)) {
            try {
                code = JsonUtils.getIntOrDefault(new JSONObject(result), "code", -4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (code != 0) {
            sdk.sendEmail.setEnabled(true);
            Toast.makeText(sdk.loginActivity, UluHelper.getCodeErrorMessage(code, sdk.loginActivity), Toast.LENGTH_SHORT).show();
            return;
        }
        // The label is kept so onFinish can restore it after the ticks replace it with seconds.
        final CharSequence label = sdk.sendEmail.getText();
        sdk.countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 45500 ms shows "45".
                sdk.sendEmail.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sdk.sendEmail.setText(label);
                sdk.sendEmail.setEnabled(true);
            }
        };
        sdk.countDownTimer.start();
    }
}
