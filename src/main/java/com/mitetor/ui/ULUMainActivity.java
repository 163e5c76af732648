/*
 * Full-screen host activity for the SDK: it fixes orientation from UluHelper.getScreen, prepares
 * DialogUtils, hands itself to the registered after-ready callback, and forwards activity results
 * to ULUManager.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mitetor.ULUManager;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.UluHelper;

public class ULUMainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 1 为竖屏
		if (UluHelper.getScreen() == 1) {
			// On API level 26 no orientation is requested in either branch; other levels get
			// portrait for screen value 1 and sensor landscape for any other value.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}

		DialogUtils.init(this, getApplication());
		// The callback is optional; without one the activity just stays open.
		if(ULUManager.getInstance().getUluMainAvtivityAfter()!=null) {
			ULUManager.getInstance().getUluMainAvtivityAfter().onActivityReady(ULUMainActivity.this);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so flows ULUManager started from this activity receive them.
        ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
    }
    
}
