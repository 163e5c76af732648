/*
 * Hands the result of a Facebook login started from the web page back to that page. On success the
 * user's id and token are packed as JSON and stored on the owning WebviewActivity, then passed to
 * the page's setFbLoginData function. The other callbacks do nothing.
 */
package com.mitetor.ui;

import com.mitetor.Bean.ULUUser;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWebLoginListener implements ULUListener{

    /**
     * The JS bridge whose owner activity holds the web view and the stored user info.
     */
    public final WebviewActivity.JsInterface webviewRef;

    public FacebookWebLoginListener(WebviewActivity.JsInterface webviewRef) {
        this.webviewRef = webviewRef;
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void onLogoutFail(String msg) {

    }

    @Override
    public void onInitSuccess() {

    }

    @Override
    public void onInitFail(String msg) {

    }

    @Override
	public void onLoginSuccess(ULUUser user) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("facebookid", user.getUid());
			json.put("facebooktoken", user.getToken());			
			WebviewActivity.setUserInfo(webviewRef.owner, json.toString());
			Logger.getInstance().debug(WebviewActivity.class.getSimpleName(), "string1===");
			// The JSON is kept both raw and wrapped in single quotes, so it enters the javascript:
			// URL as a string argument, e.g.
			// setFbLoginData('{"facebookid":"1","facebooktoken":"t"}').
			WebviewActivity.setQuotedUserInfo(webviewRef.owner, "'" + WebviewActivity.getUserInfo(webviewRef.owner) + "'");
			Logger.getInstance().debug(WebviewActivity.class.getSimpleName(), "string===");
			WebviewActivity.getWebView(webviewRef.owner).loadUrl("javascript:setFbLoginData(" + WebviewActivity.getQuotedUserInfo(webviewRef.owner) + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onLoginFail(String msg) {

    }
}
