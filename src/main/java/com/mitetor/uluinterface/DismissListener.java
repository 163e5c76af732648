/*
 * Callback fired on dismissal, carrying no information about the cause.
 */
package com.mitetor.uluinterface;

public interface DismissListener {
	public void onDismiss();
}
