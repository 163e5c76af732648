/*
 * Wraps the private SharedPreferences file named "ULU" for string, boolean and int values. Each
 * write opens its own editor and saves with apply, which returns before the data reaches disk.
 * Missing keys read as an empty string or 0, or as the caller's default for booleans.
 */
package com.mitetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{

    /**
     * Read only in the constructor, so changing it later does not switch files.
     */
    public String                  prefName = "ULU";
    public Context                 context;
    public SharedPreferences       prefs;
    public SharedPreferences.Editor editor;

    public PreferenceStore(Context context)
    {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key)
    {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key, boolean def)
    {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value)
    {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key)
    {
        return prefs.getInt(key, 0);
    }
}
