/*
 * Builds and shows the email-binding dialog (mode 1) or the password-reset dialog (any other
 * mode), and holds the state that its click listeners and async tasks share through the static
 * accessors. showFindPasswordDialog must run first, because it records the mode and listener and
 * looks up the code and password inputs that submitForm reads later. Submitting builds a
 * mode-specific JSON body, stores it in requestBody and starts AccountActionTask, which writes
 * response and resultCode back here and closes the dialog on success. The captcha tasks use the
 * same loading dialog and start countDownTimer when a code is sent.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordDialog {

    /**
     * 1 selects binding; any other value takes the reset path in this class and in
     * AccountActionTask.
     */
    public int mode = 0;

    /**
     * Created in showFindPasswordDialog and null until then, so accessors called earlier return
     * null.
     */
    public AlertDialog dialog;
    public Activity activity;
    public JSONObject response;
    /**
     * Holds the last code a task parsed; a failed parse leaves the previous value in place.
     */
    public int resultCode;
    /**
     * Set from outside through setCountDownTimer. The captcha tasks call start() on it when the
     * server returns code 0, so it must be set before a code request succeeds.
     */
    public CountDownTimer countDownTimer;
    public String tokenText = "";
    public String signText = "";
    /**
     * JSON body sent by sendAccountRequest; submitForm writes it just before the send.
     */
    public String requestBody;
    public String mail;
    public int countdownSeconds = 60;
    public EditText codeInput;
    public TextView sendButton;
    public TextView resendView;
    public EditText passwordInput;
    public String newPassword;
    public FullScreenDialog loadingDialog;
    public ULUListener listener;

    public FindPasswordDialog(Activity activity, FullScreenDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static AlertDialog getDialog(FindPasswordDialog owner) {
        return owner.dialog;
    }

    public static ULUListener getListener(FindPasswordDialog owner) {
        return owner.listener;
    }

    public static FullScreenDialog getLoadingDialog(FindPasswordDialog owner) {
        return owner.loadingDialog;
    }

    public static int getResultCode(FindPasswordDialog owner) {
        return owner.resultCode;
    }

    public static JSONObject getResponse(FindPasswordDialog owner) {
        return owner.response;
    }

    public static int getMode(FindPasswordDialog owner) {
        return owner.mode;
    }

    public static CountDownTimer getCountDownTimer(FindPasswordDialog owner) {
        return owner.countDownTimer;
    }

    public static TextView getSendButton(FindPasswordDialog owner) {
        return owner.sendButton;
    }

    public static TextView getResendView(FindPasswordDialog owner) {
        return owner.resendView;
    }

    public static EditText getCodeInput(FindPasswordDialog owner) {
        return owner.codeInput;
    }

    public static Activity getActivity(FindPasswordDialog owner) {
        return owner.activity;
    }

    public static EditText getPasswordInput(FindPasswordDialog owner) {
        return owner.passwordInput;
    }

    /**
     * The setters return the value they store, so a caller can assign it and use it in one
     * expression.
     */
    public static int setResultCode(FindPasswordDialog owner, int resultCode) {
        owner.resultCode = resultCode;
        return resultCode;
    }

    public static JSONObject setResponse(FindPasswordDialog owner, JSONObject response) {
        owner.response = response;
        return response;
    }

    public static CountDownTimer setCountDownTimer(FindPasswordDialog owner, CountDownTimer timer) {
        owner.countDownTimer = timer;
        return timer;
    }

    /**
     * Static entry point to the private submitForm for listeners in this package.
     */
    public static void submit(FindPasswordDialog owner, String email) {
        owner.submitForm(email);
    }

    /**
     * user is passed to both the code-sending listener and the submit listener; mode and listener
     * are stored before any view work so the tasks can see them.
     */
    public void showFindPasswordDialog(ULUListener listener, String user, int mode) {
        this.mode = mode;
        this.listener = listener;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        View v = inflater.inflate(ResourceUtils2.getLayoutId("ulu_find_password"), null);

        final ImageView closeButton = v.findViewById(ResourceUtils2.getIdId("iv_dialog_close"));
        final TextView titleView = v.findViewById(ResourceUtils2.getIdId("tv_dialogTitle"));
        final TextView commitButton = v.findViewById(ResourceUtils2.getIdId("tv_commit"));
        this.sendButton = v.findViewById(ResourceUtils2.getIdId("find_password_send"));
        this.resendView = v.findViewById(ResourceUtils2.getIdId("tv_resend"));
        this.codeInput = v.findViewById(ResourceUtils2.getIdId("verification_code"));
        this.passwordInput = v.findViewById(ResourceUtils2.getIdId("editPassword"));

        if (mode == 1) {
            titleView.setText(ResourceUtils2.getStringId("ulu_bing_email"));
            // When UluHelper.isOld() is true, binding shows the old-user prompt and swaps the
            // password hint.
            if (UluHelper.isOld()) {
                Toast.makeText(this.activity,
                        ResourceUtils2.getStringId("ulu_old_user_prompt"), Toast.LENGTH_LONG).show();
                passwordInput.setHint(ResourceUtils2.getStringId("ulu_old_passwd"));
            }
        }

        builder.setView(v);

        this.dialog = builder.create();

        // Back presses and outside taps cannot close the dialog; it is dismissed in code, as
        // AccountActionTask does on code 0.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
        DialogUtils.setDialogWidth(this.dialog, this.activity, 335);

        closeButton.setOnClickListener(new ForgetPasswordClickListener(this));

        resendView.setOnClickListener(new SendCodeClickListener(this, user));

        commitButton.setOnClickListener(new SubmitClickListener(this, user));
    }

    /**
     * Each call makes a new task because an AsyncTask instance can be executed only once.
     */
    public void resendCode(String body) {
        new ResendCodeTask(this).execute(body);
    }

    public void sendMailCode(String body) {
        new SendMailCodeTask(this).execute(body);
    }

    public void sendAccountRequest() {
        new AccountActionTask(this).execute(requestBody);
    }

    private void submitForm(String email) {
        this.mail = email;

        String access_token = UluHelper.getAccessToken();
        String uid = UluHelper.getUid();

        String code = this.codeInput.getText().toString().trim();
        this.newPassword = this.passwordInput.getText().toString().trim();
        // Stored as mail and password joined by '&': for mail m and password p the value is "m&p".
        // SubmitMailClickListener splits it on '&' and compares index 0 with the entered mail.
        UluHelper.setAccountPwd(mail + "&" + newPassword);
        // Only the MD5 hex of the password goes into the request body.
        String password = UluHelper.md5Hex(this.newPassword);
        JSONObject json = new JSONObject();
        try {
            if (mode == 1) {
                // Binding sends the current token with loginType 2.
                json.put("token", UluHelper.getAccessToken());
                json.put("loginType", 2);
                json.put("mail", mail);
                json.put("password", password);
                json.put("captcha", code);
                json.put("gameId", UluHelper.getClientId());
            } else {
                if (UluHelper.isEnterUserCenter()) {
                    // A reset from the user center is sent as logged in: loginStatus 1, the token
                    // and an empty authCode.
                    json.put("loginStatus", 1);
                    json.put("token", UluHelper.getAccessToken());
                    json.put("authCode", "");
                    json.put("mail", mail);
                    json.put("captcha", code);
                    json.put("password", password);
                    json.put("gameId", UluHelper.getClientId());
                } else {
                    // A reset outside the user center sends loginStatus 0 with the stored authCode
                    // and no token.
                    json.put("loginStatus", 0);
                    json.put("authCode", UluHelper.getAuthCode());
                    json.put("mail", mail);
                    json.put("captcha", code);
                    json.put("password", password);
                    json.put("gameId", UluHelper.getClientId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestBody = json.toString();
        sendAccountRequest();
    }
}
