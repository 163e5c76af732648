/*
 * Hosts the native game on a custom GL surface view. viewOption must be called first: it reads the
 * product name, update flag and two URLs from manifest metadata, builds a RenderFrame with them
 * and installs it as a continuously rendering renderer. Lifecycle, touch, key and text events are
 * then passed to native code through queueEvent. When RenderFrame reports native init, initSuccess
 * sends a broadcast and pushes app, device and network details to native code as single-key JSON
 * messages.
 */
package com.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONObject;

public class RenderView extends CustomSurfaceView {
	// my property
	private Context mContext = null;
	private RenderFrame mRenderFrame = null;
	private float mScaleFactor = 1.0f;
	/**
	 * Read from manifest metadata in viewOption, and sent to native code in initSuccess only when
	 * not null.
	 */
	private String serviceUrl = null;
	private String updaterURL = null;
	private boolean initSuccess = false;
	private int lastBrightness = 0;

	public RenderView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Zero or negative values are ignored; any other value is passed unchanged to
	 * setFrameInterval.
	 */
	public void setFPS(int iFPS) {
		if (iFPS <= 0) {
			return;
		}
		
		setFrameInterval(iFPS);
	}

	public void gameMessage(final String cMsg) {
		queueEvent(new Runnable() {
			public void run() {
				nativeGameMessage(cMsg);
			}
		});
	}

	/**
	 * Wraps the pair as a one-key JSON object, so ("a", "b") becomes {"a":"b"}, then queues it. If
	 * building the JSON throws, the message is dropped after the stack trace is printed.
	 */
	public void gameMessage(String cType, String cMsg) {
		try {
			JSONObject obj = new JSONObject();
			obj.put(cType, cMsg);
			gameMessage(obj.toString());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same JSON wrapping as gameMessage, but the native call runs on the calling thread instead of
	 * going through queueEvent.
	 */
	public void whisperMessage(String cType, String cMsg) {
		try {
			JSONObject obj = new JSONObject();
			obj.put(cType, cMsg);
			nativeGameMessage(obj.toString());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void viewOption(final int width, final int height, final String version, final String language) {
		this.setFocusableInTouchMode(true);
		mRenderFrame = new RenderFrame();
		String str_package = "";
		// The native working directory is a subfolder of the app's private files directory; the
		// package directory stays empty.
		String str_workDir = mContext.getFilesDir().getPath() + File.separator + "jule";
		String str_productName = "";
		boolean bUpdatePack = false;

		// If reading metadata fails, including when the app has no metadata bundle, the product
		// name stays empty, the update flag stays false and both URLs stay null.
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			str_productName = appInfo.metaData.getString("PRODUCT_NAME");
			bUpdatePack = appInfo.metaData.getBoolean("UPDATE_PACKAGE");
			serviceUrl = appInfo.metaData.getString("ServiceURL");
			updaterURL = appInfo.metaData.getString("UpdaterURL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The scale factor passed here is always 1.0, and mScaleFactor in this class is never
		// changed, so touch coordinates reach native code unscaled.
		mRenderFrame.initParam(this, width, height, 1.0f, version, bUpdatePack, str_package, str_workDir, str_productName, language, mContext);
		this.setRenderer(mRenderFrame);
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void onRequestRender(){
		requestRender();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				nativeResume();
			}
		});
	}
	
	public void onStop() {
		queueEvent(new Runnable() {
			public void run() {
				nativeStop();
			}
		});
	}
	
	public void onDestroy() {
		queueEvent(new Runnable() {
			public void run() {
				nativeExit();
			}
		});
	}
	
	/**
	 * onTouchEvent uses these command codes: 0 for down, 1 for up or cancel, 2 for move.
	 * Coordinates are multiplied by mScaleFactor before the native call.
	 */
	public void onTouch(final int cmd, final int id, final int x, final int y) {
		queueEvent(new Runnable() {
			public void run() {
				nativeTouch(cmd, id, (int) (x * mScaleFactor), (int) (y * mScaleFactor));
			}
		});
	}

	public  void onChar(final byte[] str, final int len){
		queueEvent(new Runnable() {
			public void run() {
				nativeChar(str, len);
			}
		});
	}

	public  void onKey(final int key, final int action){
		queueEvent(new Runnable() {
			public void run() {
				nativeKey(key, action);
			}
		});
	}

	public void killFocus(final boolean isFocus) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeKillFocus(isFocus);
			}
		});
	}

	protected native void nativeTouch(int cmd, int id, int x, int y);
	protected native void nativeResume();
	protected native void nativeStop();
	protected native void nativeGameMessage(String msg);
	protected native void nativeExit();
	protected native void nativeChar(byte[] str, int len);
	protected native void nativeKey(int key, int action);
	protected native void nativeKillFocus(boolean isFocus);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Exceptions are swallowed and true is always returned, so the view keeps receiving the
    	// rest of the gesture.
    	try {
	        int action = event.getAction();
	        int actionMasked = action & MotionEvent.ACTION_MASK;
	        switch (actionMasked) {
	            case MotionEvent.ACTION_DOWN: {
	                onTouch(0, event.getPointerId(0), (int)event.getX(0), (int)event.getY(0));
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
	                onTouch(1, event.getPointerId(0), (int)event.getX(0), (int)event.getY(0));
	                break;
	            }
	            case MotionEvent.ACTION_POINTER_DOWN: {
	                // The pointer index sits in the upper bits of the action. When a second finger
	                // goes down, action 0x0105 masks to ACTION_POINTER_DOWN, and (0x0105 & 0xff00)
	                // >> 8 gives index 1.
	                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                onTouch(0, event.getPointerId(index), (int)event.getX(index), (int)event.getY(index));
	                break;
	            }
	            case MotionEvent.ACTION_POINTER_UP: {
	                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                onTouch(1, event.getPointerId(index), (int)event.getX(index), (int)event.getY(index));
	                break;
	            }
	            case MotionEvent.ACTION_MOVE: {
					// Move events carry every active pointer, so each one is reported.
					int pointCount = event.getPointerCount();
					for( int i = 0; i < pointCount; i++ ) {
						onTouch(2, event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
					}
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL: {
	            	// A cancel ends the gesture, so every pointer is reported as up.
	            	int pointCount = event.getPointerCount();
					for( int i = 0; i < pointCount; i++ ) {
						onTouch(1, event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
					}
	                break;
	            }
	        }
	    } catch (Exception e) {
	    	
	    }
        return true;
    }

	/**
	 * Called by RenderFrame right after nativeInit. All messages share one try block, so an
	 * exception, for example from the package lookup, skips every message after it.
	 */
	public void initSuccess() {
		Intent intent = new Intent("com.game.jule.RenderView.init.success");
		mContext.sendBroadcast(intent);

		try {
			if (null != serviceUrl) {
				whisperMessage("ServiceURL", serviceUrl);
			}
			if (null != updaterURL) {
				whisperMessage("UpdaterURL", updaterURL);
			}
			// Sent in seconds since the epoch, so 12345678 ms becomes "12345".
			whisperMessage("StartTime", Long.toString(System.currentTimeMillis()/1000));
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			whisperMessage("VersionName", pInfo.versionName);
			whisperMessage("VersionCode", Integer.toString(pInfo.versionCode));
			whisperMessage("PackageName", mContext.getPackageName());
			whisperMessage("DeviceID", getDeviceID());
			whisperMessage("DeviceName", android.os.Build.MODEL);
			whisperMessage("OSVersion", android.os.Build.VERSION.RELEASE);
			// orientation is always reported as landscape right
			whisperMessage("Orientation", "LandscapeRight");
			whisperMessage("NetState", getNetState());
			whisperMessage("IsEmulator", Boolean.toString(isAndroidEmulator()));
			whisperMessage("ChannelName", "ULU");
			whisperMessage("LocalServer", "false");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("GamePlatform", "com.game.jule.RenderView.init.success");
	}

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	/**
	 * Computed once and cached in a static field, so all instances share it, and the second null
	 * check inside the lock stops two callers from both creating it. The value is saved in a
	 * private preferences file so later launches return the same ID. A new ID is a name-based UUID
	 * of ANDROID_ID, or of the telephony device ID when ANDROID_ID equals one fixed value, or a
	 * random UUID if that device ID is null.
	 */
	public String getDeviceID() {
		if (uuid == null) {
			synchronized (Platform.class) {
				if (uuid == null) {
					final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null) {
						uuid = UUID.fromString(id);
					} else {
						final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							if (!"9774d56d682e549c".equals(androidId)) {
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								final String deviceId = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
		return uuid.toString();
	}

	/**
	 * Returns "NULL" with no active network, "Cellular" for mobile, and "Wi-Fi" for Wi-Fi and
	 * every other network type.
	 */
	private String getNetState() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "NULL";
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wi-Fi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "Cellular";
		} else {
			return "Wi-Fi";
		}
	}

	private boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		boolean isEmulator = false;
		// Matches product names such as "sdk" or "sdk_x86"; a null product counts as not an
		// emulator.
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
		return isEmulator;
	}
}
