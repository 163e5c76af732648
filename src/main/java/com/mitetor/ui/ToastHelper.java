package com.mitetor.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that the SDK keeps to place (setGravity) before it shows it.
 */
public class ToastHelper {

    public final Toast toast;

    public ToastHelper(Toast toast) {
        this.toast = toast;
    }

    /**
     * @param duration 0 short, 1 long (as Toast)
     */
    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        return new ToastHelper(Toast.makeText(context, text, duration));
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
