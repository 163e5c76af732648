/*
 * Shows the launcher layout for 3000 ms, then starts MainActivity and finishes itself, so Back
 * never returns to the splash.
 */
package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ulugame.sgdtshmt.google.R;

public class SplashActivity  extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launcher);
		// 发送延迟任务
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, 3000);
	}

	public void onSplashStop() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
