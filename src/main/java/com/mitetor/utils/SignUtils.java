package com.mitetor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Request signing, shared with the backend, and a few device and manifest readers.
 */
public class SignUtils {

    // The key the backend signs with too; it never goes on the wire.
    private static final String SIGN_KEY = "3f9c1e7a5b2d4860";

    /**
     * Upper-hex MD5 of "k1=v1&k2=v2&...&key=SIGN_KEY" over every field but "signature", keys
     * sorted, with "timestamp" taken from ts. Numbers are written plainly (4.990 and 4.99 alike),
     * so a body signs the same before and after a JSON round trip.
     */
    public static String sign(JSONObject params, long ts) {
        Map<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = params.opt(key);
            if (!"signature".equals(key) && v != null && v != JSONObject.NULL) {
                fields.put(key, v instanceof Number
                        ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString() : v.toString());
            }
        }
        fields.put("timestamp", String.valueOf(ts));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append("0123456789ABCDEF".charAt(b >> 4 & 0xf)).append("0123456789ABCDEF".charAt(b & 0xf));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSignature(JSONObject params, long ts) {
        return sign(params, ts);
    }

    public static String generateSignature(JSONObject params, long ts) {
        return sign(params, ts);
    }

    // Language tag of the current locale, e.g. "en-US" or "ko".
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toLanguageTag();
    }

    // An int manifest meta-data value (e.g. channel_id), 0 when missing.
    public static int getMetaDataInt(Context context, String name) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = data == null ? null : data.get(name);
            return v instanceof Integer ? (Integer) v : Integer.parseInt(String.valueOf(v).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getChannel(Context context, String name) {
        return getMetaDataInt(context, name);
    }

    public static int getConfigValue(Context context, String name) {
        return getMetaDataInt(context, name);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
