package com.mitetor.ui;

import android.app.Activity;
import android.app.Dialog;

import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mail registration from the register dialog: mail, password (MD5 as in login) and the mail code
 * go to the register path; the reply is a login reply.
 */
public class AccountPresenter {

    // 加载进度条
    public FullScreenDialog loadingDialog;
    public Activity activity;

    public ULUListener listener;
    // 2 = 邮箱账号
    public int type;
    public String mail;
    public String password;
    public Dialog registDialog;

    public AccountPresenter(FullScreenDialog loadingDialog, Activity activity) {
        this.loadingDialog = loadingDialog;
        this.activity = activity;
    }

    public void submit(ULUListener listener, int type, String mail, String password, String captcha, Dialog registDialog) {
        this.listener = listener;
        this.type = type;
        this.mail = mail;
        this.password = password;
        this.registDialog = registDialog;

        JSONObject json = new JSONObject();
        try {
            json.put("loginType", type);
            json.put("mail", mail);
            json.put("password", UluHelper.md5Hex(password));
            json.put("captcha", captcha);
            json.put("gameId", UluHelper.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AccountRegisterTask(this).execute(json.toString());
    }
}
