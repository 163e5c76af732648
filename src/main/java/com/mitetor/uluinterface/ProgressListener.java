/*
 * Follows a task's progress: its start, its completion, or failure with error text.
 */
package com.mitetor.uluinterface;

public interface ProgressListener {
	public void onStart();
	public void onComplete();
	public void onFail(String error);
}
