/*
 * Reports the outcome of a share: success, failure with error text, or cancellation.
 */
package com.mitetor.uluinterface;

public interface ULUShareListener {
	public void onShareSuccess();
	public void onShareFailed(String error);
	public void onShareCancel();
}
