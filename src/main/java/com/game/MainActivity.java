/*
 * Hosts the native game inside one activity. onCreate configures the window, passes this activity
 * and the asset manager to native methods, then builds the Channel, whose SDK_INIT_SUCCESS
 * callback creates the GameLayout and then the Platform. The jni-prefixed methods open and close
 * the soft keyboard on the UI thread and route keyed JSON messages to the Channel, Platform or
 * GameLayout. Lifecycle, key, result and permission events are forwarded to the Channel when it
 * exists. Only one instance is kept per process, and destroying it tears everything down and ends
 * the process.
 */
package com.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.core.GameLayout;
import com.core.Platform;

import org.json.JSONObject;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Loading in a static initializer makes the library available before any native method of this
	 * class runs, including those called from onCreate.
	 */
	static
	{
		System.loadLibrary("Client");
	}	

	protected static final String TAG = "GamePlatform";
	
	/**
	 * Static so a later instance can see that one is already running; holds the first instance
	 * created and is compared again in onDestroy.
	 */
	private static MainActivity mActivity = null;
	/**
	 * Stays null until the channel reports SDK_INIT_SUCCESS, so code that can run earlier must
	 * check it.
	 */
	private GameLayout mGameLayout = null; // 渲染板
	protected Channel mChannel = null; // 渠道
	protected Platform mPlatform = null; // 平台
	
	/**
	 * Fetched lazily in onResume, onPause and the volume-key handling.
	 */
	private static AudioManager audioMgr = null; // 音量加减用
	
	/**
	 * Copies the arguments into finals for the Runnable and applies them on the UI thread, because
	 * GameLayout is the content view.
	 */
	public void jniOpenSoftKeyboard(String text, int length, int caret, int type) {
		final String szText = text;
		final int nLength = length;
		final int nCaret = caret;
		final int nType = type;

		runOnUiThread(new Runnable() {
			public void run() {
				String szLog = "openSoftKeyboard()::text=" + szText + ";length="
					+ nLength + ";caret=" + nCaret + ";type=" + nType;
				Log.e(TAG, szLog);
				String src = "";
				// Only one trailing zero byte is removed, working on default-charset bytes: "ab\0"
				// gives bytes 97, 98, 0, the copy keeps 97, 98 and src is "ab". Null or empty text
				// becomes an empty string.
				if(szText != null && szText.length() > 0) {
					byte[] bbyte = szText.getBytes();
					if(bbyte[bbyte.length - 1] == '\0') {
						byte[] nbyte = new byte[bbyte.length - 1];
						for(int i = 0; i < nbyte.length; i ++) {
							nbyte[i] = bbyte[i];
						}
						src = new String(nbyte);
					}
					else {
						src = szText;
					}
				}
				else {
					src = new String();
				}

				if(null != mGameLayout) {
					mGameLayout.openSoftKeyboard(src, nLength, nCaret, nType);
				}
			}
		});
	}

	/**
	 * Also called when the render view regains focus, so the keyboard closes then.
	 */
	public void jniCloseSoftKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.e(TAG, "jniCloseSoftKeyboard()");
				if(null != mGameLayout) {
					mGameLayout.closeSoftKeyboard();
				}
			}
		});
	}

	public void CopyText(String message) {
		Log.d(TAG, "copyTextToSys >>> " + message);
		try {
			ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("game", message);
			clipboard.setPrimaryClip(clipData);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first clip item as text; returns an empty string when the clipboard is empty
	 * or any step throws.
	 */
	public String ClipboardText() {
		String message = "";
		try {
			ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
				ClipData.Item item = clipData.getItemAt(0);
				message = item.getText().toString();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	// 接收C++ 发过来的消息
	public String jniPlatformMessage(String msg) {
		// Parses msg as JSON with a required "key" and optional "value", then dispatches on the
		// key. Every path returns ProtocolKey.TRUE except OpenMicrophone, which returns the
		// Platform's result; malformed JSON, a missing key or a throwing handler is logged and
		// still yields TRUE, and unknown keys are ignored.
		try {
			Log.d(TAG, "jniPlatformMessage() param : " + msg);
			JSONObject jsonObj = new JSONObject(msg);
			String messageKey = jsonObj.getString("key");
			// optString gives an empty string when "value" is absent, so handlers receive ""
			// rather than null.
			String value = jsonObj.optString("value");
			if ("OpenMicrophone".equals(messageKey)) {
				return mPlatform.openMicrophone();
			} else if ("CloseMicrophone".equals(messageKey)) {
				mPlatform.closeMicrophone();
			} else {
				if ("OpenLogin".equals(messageKey)) {
					mChannel.openLogin();
				} else if ("OpenPay".equals(messageKey)) {
					mChannel.openPay(value);
				} else if ("SwitchAccount".equals(messageKey)) {
					mChannel.switchAccount();
				} else if ("SyncChannelInfo".equals(messageKey)) {
					mChannel.syncChannelInfo(value);
				} else if ("OpenCustomerSystem".equals(messageKey)) {
					mChannel.openCustomerSystem(value);
				} else if ("OpenUserSystem".equals(messageKey)) {
					mChannel.openUserSystem(value);
				} else if ("OpenCommunitySystem".equals(messageKey)) {
					mChannel.openCommunitySystem(value);
				} else if ("OpenQuestionWeb".equals(messageKey)) {
					mChannel.openQuestionWeb(value);
				} else if ("OpenShare".equals(messageKey)) {
					mChannel.openShare(value);
				} else if ("OpenAppReview".equals(messageKey)) {
					mChannel.openAppReview(value);
				} else if ("Exit".equals(messageKey)) {
					mChannel.exitGame(value);
				} else if ("SetLanguage".equals(messageKey)) {
					mChannel.changeLanguage(value);
				} else if ("SDKExtData".equals(messageKey)) {
					mChannel.syncSDKExtData(value);
				} else if ("OpenURL".equals(messageKey)) {
					mChannel.openURL(value);
				}else if ("OpenWebView".equals(messageKey)) {
					mChannel.openWebView(value);
				} else if ("CopyText".equals(messageKey)) {
					mPlatform.copyText(value);
				} else if ("SetScreenBright".equals(messageKey)) {
					mPlatform.setScreenBrightness(value);
				} else if ("MaxFPS".equals(messageKey)) {
					// "30" calls setFPS(30); a non-numeric value such as "abc" throws
					// NumberFormatException, which is caught here, leaving the frame rate
					// unchanged.
					try {
						int maxfps = Integer.parseInt(value);
						mGameLayout.setFPS(maxfps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("CpuInfo".equals(messageKey) ||
					"MemInfo".equals(messageKey)) {
					mPlatform.getHardware(messageKey, value);
				} else if ("Logout".equals(messageKey)) {
					mChannel.logout();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "jniPlatformMessage() Invalid param : " + msg);
			e.printStackTrace();
		}
		return ProtocolKey.TRUE;
	}

	// 隐藏虚拟键盘
	private void hideNavigationBar() {
		// 透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// 适配4.0部分机型
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		// On API 12–18 only fullscreen is set. On 19+, immersive sticky lets the bars reappear
		// on a swipe and then hide again. This method is also called on focus and resume because
		// the system clears these flags.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			if (decorView != null) {
				decorView.setSystemUiVisibility(uiOptions);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE	 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			View decorView = getWindow().getDecorView();
			if (decorView != null) {
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Must run before any content view is set, because requestWindowFeature fails after that;
	 * onCreate calls it first and the layout is attached only later, in frameOption.
	 */
	protected void windowOption() { // 窗口配置
		Window window = this.getWindow();
		window.setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, // 保持屏幕常亮
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);

		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全屏
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFormat(PixelFormat.RGB_565); // 设置图像格式
	}

	/**
	 * Creates the render layout once, with the category passed from the SDK init callback, then
	 * registers its focus listener and makes it the content view.
	 */
	protected void frameOption(String category) { // 绘图界面配置
		if (mGameLayout == null) {
			mGameLayout = new GameLayout(this, category);
		}

		mGameLayout.setOnRenderViewFocusListener(new GameLayout.OnRenderViewFocusListener() {
			@Override
			public void onHasFocus(View v) {
				hideNavigationBar();
				jniCloseSoftKeyboard();
			}
		});

		// 添加到容器，准备显示
		setContentView(mGameLayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mChannel != null) {
			mChannel.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Creates the Channel once and forwards onCreate with the saved state. Its callback is the
	 * only place the layout and Platform get built, so the game view appears only after the SDK
	 * reports init success.
	 */
	protected void channelOption(Bundle savedInstanceState) { // 渠道配置
		if (mChannel == null) {
			mChannel = new Channel(this, new Channel.SDKListener() {
				@Override
				public void callback(String key, String value) {
					if (ProtocolKey.SDK_INIT_SUCCESS.equals(key)) {
						frameOption(value);
						platformOption();
					} else {
						// Keys arriving before init success find no layout and are only logged,
						// not queued.
						if (mGameLayout != null) {
							mGameLayout.gameMessage(key, value);
						} else {
							Log.e(TAG, "mainactivity error :: key = " + key + ";value = " + value);
						}
					}
				}
			});
		}
		mChannel.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mChannel.onSaveInstanceState(outState);
	}

	/**
	 * Must follow frameOption because the Platform is built with the current layout; the receiver
	 * registered here is unregistered in onDestroy.
	 */
	protected void platformOption() {// 平台配置
		if (mPlatform == null) {
			mPlatform = new Platform(this, mGameLayout);
		}
		mPlatform.registerReceiver();
	}

	protected native void nativeSetAssetsManager(AssetManager assets);
	
	protected void assetsOption() { // 资源配置
		nativeSetAssetsManager(this.getAssets());
	}

	protected native void nativeSetMainActivity(MainActivity activity);
	protected void activityOption() {
		nativeSetMainActivity(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { // MainActivity 创建调用
		super.onCreate(savedInstanceState);
		
		// MainActivity存在性检测
		Log.d(TAG, "MainActivity oncreate() " + toString());

		// A second instance finishes at once and skips all setup, leaving the first instance's
		// game running.
		if (mActivity != null && !mActivity.equals(this)) {
			Log.d(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			finish();
			return;
		} else {
			mActivity = this;
		}

		// Activity配置
		windowOption();		// 窗口配置
		activityOption();
		assetsOption();		// 资源配置
		channelOption(savedInstanceState);	// 渠道配置
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		hideNavigationBar();	// 隐藏虚拟键
		if (mChannel != null) {
			mChannel.onWindowFocusChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() { // 切换到前台
		super.onResume();
		
		Log.d(TAG, "MainActivity onResume() " + toString());

		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		// Takes transient audio focus on the music stream each time the activity resumes, with no
		// listener; onPause abandons it.
		audioMgr.requestAudioFocus(null,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (mGameLayout != null) {
            mGameLayout.onResume();
        }
		if (mChannel != null) {
			mChannel.onResume();
		}
        hideNavigationBar();	// 隐藏虚拟键
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "MainActivity onStop() " + toString());
		if (mGameLayout != null) {
			mGameLayout.onStop();
		}
		if (mChannel != null) {
			mChannel.onStop();
		}
	}

	@Override
	public void onPause() { // 切换到后台
		super.onPause();
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		audioMgr.abandonAudioFocus(null);
		Log.d(TAG, "MainActivity onPause() " + toString());
		if (mChannel != null) {
			mChannel.onPause();
		}
	}

	@Override
	public void onDestroy() { // 游戏实际结束
		Log.d(TAG, "MainActivity onDestroy() " + toString());
		// A duplicate that onCreate finished holds none of the game: the running game and its process stay.
		if (mActivity != this) {
			super.onDestroy();
			return;
		}
		// Teardown runs in this order: Platform receiver, layout, native activity reference, then
		// channel; the fields are cleared before super.onDestroy.
		if (mPlatform != null) {
			mPlatform.unregisterReceiver();
		}
		if (mGameLayout != null) {
			mGameLayout.onDestroy();
		}
        nativeReleaseMainActivity();
		if (mChannel != null) {
			mChannel.onDestroy();
		}
		mGameLayout = null;
		mChannel = null;
		mPlatform = null;
		super.onDestroy();

		// Ends the whole process, so native and static state, mActivity included, start fresh on
		// the next launch.
		System.exit(0);
	}
    protected native void nativeReleaseMainActivity();

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, "MainActivity onRestart() " + toString());
		if (mChannel != null) {
			mChannel.onRestart();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "MainActivity onStart() " + toString());
		if (mChannel != null) {
			mChannel.onStart();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mChannel != null) {
			mChannel.onNewIntent(intent);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		if (mChannel != null) {
			mChannel.attachBaseContext(newBase);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mChannel != null) {
			mChannel.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mChannel != null) {
			mChannel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to the channel's exit flow; delete and menu are swallowed;
		// the volume keys step the music stream. Other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mChannel.exit();
			return true;
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:{
		    //音量加
			if (audioMgr == null) {
				audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			}
			// Steps from the current music volume: at 5, volume up sets 6 and volume down sets 4;
			// FLAG_SHOW_UI shows the system volume panel.
			int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
			
		}return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:{
		    //音量减
			if (audioMgr == null) {
				audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			}
			int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
			
		}return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mChannel != null) {
			mChannel.onBackPressed();
		}
	}
}
