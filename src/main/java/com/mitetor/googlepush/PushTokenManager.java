/*
 * Holds the Firebase messaging token in a lazily created singleton. getToken returns whatever was
 * stored last, which is an empty string until a token arrives, and setToken or assignToken write
 * it.
 */
package com.mitetor.googlepush;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenManager {

    public String tag = PushTokenManager.class.getSimpleName();
    public String token = "";

    /**
     * 单列
     */
    public static PushTokenManager instance;

    /**
     * Unlike setToken, this writes the value unchecked, so an empty or null token replaces the
     * stored one. It returns the value it wrote.
     */
    public static String assignToken(PushTokenManager manager, String token) {
        manager.token = token;
        return token;
    }

    public static PushTokenManager getInstance() {
        if (null == instance) {
            instance = new PushTokenManager();
        }

        return instance;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        // Empty or null input is ignored, so the previous token is kept.
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }
    }

    /**
     * 返回token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 从google请求token
     */
    public void requestToken(final Context context) {

        // Nothing is requested unless Google Play services report SUCCESS. Completion goes to a
        // TokenCompleteListener built with this manager.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(this));
        }

    }
}
