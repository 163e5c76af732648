/*
 * Callback that receives the BaseDialog on which an action happened.
 */
package com.mitetor.uluinterface;

import com.mitetor.utils.BaseDialog;

public interface DialogActionListener {
    void onDialogAction(BaseDialog dialog);
}
