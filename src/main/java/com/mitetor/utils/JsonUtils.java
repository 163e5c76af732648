package com.mitetor.utils;

import org.json.JSONObject;

/**
 * Reads reply fields without throwing: a missing key or JSON null gives the default.
 */
public class JsonUtils {

    private static Object value(JSONObject obj, String key) {
        Object v = obj == null ? null : obj.opt(key);
        return v == JSONObject.NULL ? null : v;
    }

    // Numbers and booleans come back as their text, e.g. a numeric "price" or id.
    public static String getStringOrDefault(JSONObject obj, String key, String def) {
        Object v = value(obj, key);
        return v == null ? def : String.valueOf(v);
    }

    // Takes a number or a numeric string ("code" may be either).
    public static int getIntOrDefault(JSONObject obj, String key, int def) {
        Object v = value(obj, key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? def : (int) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBooleanOrDefault(JSONObject obj, String key, boolean def) {
        Object v = value(obj, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v == null ? "" : v.toString();
        return "true".equalsIgnoreCase(s) || (!"false".equalsIgnoreCase(s) && def);
    }
}
