package com.mitetor.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The SDK dialog type that DialogActionListener and DialogLifecycleListener are told about.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
