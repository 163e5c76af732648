/*
 * Resource ids come from the context given to init, which each getXxxId call needs first;
 * getString takes its own context instead and works without init.
 */
package com.mitetor.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package. A missing name gives 0 (and
 * getString gives ""), never an exception.
 */
public class ResourceUtils2 {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept, so the static field does not hold an activity that may
        // be passed in here.
        context = ctx.getApplicationContext();
    }

    private static int getId(String name, String type) {
        // Before init, or for a null name, the id is 0, the same as for a name the package lacks.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getIdId(String name) {
        return getId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getMipmapId(String name) {
        return getId(name, "mipmap");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static String getString(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }
}
