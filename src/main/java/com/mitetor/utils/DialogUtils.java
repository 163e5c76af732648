package com.mitetor.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Sizes the SDK's dialogs from design units. The design frame is 375 x 667 in portrait and
 * 667 x 375 in landscape; the ratios give pixels per design unit on the current screen.
 */
public class DialogUtils {

    public static final int DESIGN_SHORT = 375;
    public static final int DESIGN_LONG = 667;

    public static double widthRatio = 1;
    public static double heightRatio = 1;

    /**
     * Reads the screen of the given activity; called again on each resume, so a turned screen
     * gets new ratios.
     */
    public static void init(Activity activity, Application application) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean portrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        widthRatio = (double) metrics.widthPixels / (portrait ? DESIGN_SHORT : DESIGN_LONG);
        heightRatio = (double) metrics.heightPixels / (portrait ? DESIGN_LONG : DESIGN_SHORT);
    }

    /**
     * Same sizing as UluHelper.setDialogWidth: width = design width x widthRatio. Call after show().
     */
    public static void setDialogWidth(Dialog dialog, Activity activity, int designWidth) {
        UluHelper.setDialogWidth(dialog, activity, designWidth);
    }
}
