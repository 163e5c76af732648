/*
 * Hands the result of a Google login started from the web page back to that page. On success it
 * closes the user-center login dialog and packs the user's id and token as JSON under
 * googleAccessId and googleAccessToken. It stores that JSON on the owning WebviewActivity and
 * calls the page's setGoogleLoginData function; the other callbacks only log.
 */
package com.mitetor.ui;

import android.util.Log;

import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWebLoginListener implements ULUListener{

    public final WebviewActivity.JsInterface webviewRef;

    public GoogleWebLoginListener(WebviewActivity.JsInterface webviewRef) {
        this.webviewRef = webviewRef;
    }

    @Override
	public void onLogoutSuccess() {
		Log.i("JsToJava", "==googleClick  onLogoutSuccess");
    }

    @Override
	public void onLogoutFail(String msg) {
		Log.i("JsToJava", "==googleClick  onLogoutFail");
    }

    @Override
	public void onInitSuccess() {
		Log.i("JsToJava", "==googleClick  onInitSuccess");
    }

    @Override
	public void onInitFail(String msg) {
		Log.i("JsToJava", "==googleClick  onInitFail");
    }

    @Override
	public void onLoginSuccess(ULUUser user) {
		// The login dialog closes before the JSON is built, so it closes even if building it
		// throws.
		ULUManager.getInstance().getmLoginUsercenter().dismissDialog();
		Log.i("JsToJava", "==googleClick  onLoginSuccess");
		JSONObject json = new JSONObject();
		
		try {
			json.put("googleAccessId", user.getUid());
			json.put("googleAccessToken", user.getToken());
			WebviewActivity.setUserInfo(webviewRef.owner, json.toString());
			Logger.getInstance().debug(WebviewActivity.class.getSimpleName(), "string1===");
			// Wrapped in single quotes so the JSON enters the javascript: URL as a string
			// argument.
			WebviewActivity.setQuotedUserInfo(webviewRef.owner, "'" + WebviewActivity.getUserInfo(webviewRef.owner) + "'");
			Logger.getInstance().debug(WebviewActivity.class.getSimpleName(), "string===");
			WebviewActivity.getWebView(webviewRef.owner).loadUrl("javascript:setGoogleLoginData(" + WebviewActivity.getQuotedUserInfo(webviewRef.owner) + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
	public void onLoginFail(String msg) {
		Log.i("CDH", "==googleClick  onLoginFail");
    }

}
