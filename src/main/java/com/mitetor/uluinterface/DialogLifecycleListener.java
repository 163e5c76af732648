package com.mitetor.uluinterface;

import com.mitetor.utils.BaseDialog;

/**
 * Listens to SDK dialogs being shown, dismissed and cancelled.
 */
 public interface DialogLifecycleListener {
	 public void onDialogShow(BaseDialog dialog);
	 public void onDialogDismiss(BaseDialog dialog);
	 public void onDialogCancel(BaseDialog dialog);
}
