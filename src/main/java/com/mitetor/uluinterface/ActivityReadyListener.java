/*
 * Callback handed an Activity once the caller reports it is ready.
 */
package com.mitetor.uluinterface;

import android.app.Activity;

public interface ActivityReadyListener {
	public void onActivityReady(Activity activity);
}
