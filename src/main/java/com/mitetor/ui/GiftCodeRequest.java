/*
 * Builds a signed gift-code redemption body from the current role and the entered code, then hands
 * it to GiftCodeTask. The body, the parsed reply, its code and the last toast are kept in fields
 * that the task reads and writes through the static accessors. The loading dialog and activity are
 * fixed at construction.
 */
package com.mitetor.ui;

import android.app.Activity;

import com.mitetor.Bean.ULURole;
import com.mitetor.utils.SignUtils;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends gift exchange requests using the current role.
 */
public class GiftCodeRequest {

    public String body;

    public JSONObject response;

    public ULURole role;

    public int code;
    // 加载进度条
    public FullScreenDialog loadingDialog;

    public Activity activity;

    public ToastHelper toast;

    /**
     * Creates a gift code request helper.
     *
     * @param loadingDialog loading dialog
     * @param context activity context
     * @param role current role
     */
    public GiftCodeRequest(FullScreenDialog loadingDialog, Activity context, ULURole role) {
        this.loadingDialog = loadingDialog;
        this.activity = context;
        this.role = role;
    }

    /**
     * Submits a gift code to the server.
     *
     * @param giftCode gift code value
     */
    public void submitGiftCode(String giftCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same timestamp goes into the body and into SignUtils.sign, so the two agree.
            long timestamp = System.currentTimeMillis();
            jsonObject.put("roleId", role.getRoleId());
            jsonObject.put("roleName", role.getRoleName());
            jsonObject.put("serverId", role.getServerId());
            jsonObject.put("serverName", role.getServerName());
            jsonObject.put("cdkCode", giftCode);
            jsonObject.put("timestamp", timestamp);

            // The signature is computed from the object as it stands at this point, before the
            // signature field itself is added.
            jsonObject.put("signature", SignUtils.sign(jsonObject, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is kept on the instance so sendRequest posts whatever was built last.
        body = jsonObject.toString();

        sendRequest();
    }

    /**
     * Sends the gift code request.
     */
    public void sendRequest() {
        // A new task is created each time, because an AsyncTask runs only once.
        new GiftCodeTask(this).execute(body);
    }

    public static FullScreenDialog getLoadingDialog(GiftCodeRequest request) {
        return request.loadingDialog;
    }

    public static ToastHelper getToast(GiftCodeRequest request) {
        return request.toast;
    }

    public static Activity getActivity(GiftCodeRequest request) {
        return request.activity;
    }

    public static JSONObject getResponse(GiftCodeRequest request) {
        return request.response;
    }

    public static int getCode(GiftCodeRequest request) {
        return request.code;
    }

    public static ToastHelper setToast(GiftCodeRequest request, ToastHelper toast) {
        request.toast = toast;
        return toast;
    }

    public static JSONObject setResponse(GiftCodeRequest request, JSONObject jsonObject) {
        request.response = jsonObject;
        return jsonObject;
    }

    public static int setCode(GiftCodeRequest request, int code) {
        request.code = code;
        return code;
    }
}
