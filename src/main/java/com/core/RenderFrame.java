/*
 * Bridges surface callbacks to a native renderer. initParam stores the window size, paths and
 * settings from RenderView. The first landscape onSurfaceChanged passes them all to nativeInit and
 * then calls view.initSuccess; later size changes go to nativeResize, and onDrawFrame drives
 * nativeActivite once init has happened. initParam must run before the first surface change, since
 * nativeInit reads the fields it sets and initSuccess is called on mView.
 */
package com.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class RenderFrame implements CustomSurfaceView.Renderer {
	protected static final String TAG = "GamePlatform";
	// render window
	private int mWindowWidth = 0;
	private int		mWindowHeight	= 0;
	private String mVersionName = "";
	private String mPackageDirectory = "";
	private String mWorkDirectory = "";
	private String mProductName = "";
	private float mScaleFactor = 1.0f;
	private Context mContext = null;
	private boolean mUpdatePackage = false;
	private boolean mInitialize = false;
	private RenderView mView = null;
	private boolean mForceGLES2_0 = false;
	private String mLanguage = "";
	
	/**
	 * Device models, matched against Build.MODEL, for which nativeInit is told to force GLES 2.0.
	 */
	String[] models = {
		"Redmi Note 2"
	};

	public RenderFrame() {
		
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onSurfaceChanged(int w, int h) {
		Log.e(TAG, "RenderFrame onSurfaceChanged() w = " + w + "; h = " + h);
		// Only a call with w greater than h can run nativeInit. A portrait or square call always
		// swaps the sizes and calls nativeResize, so 720x1280 is sent as 1280x720.
		if (w > h) {
			mWindowWidth = w;
			mWindowHeight = h;
			if (!mInitialize) {
				mInitialize = true;
				String model = android.os.Build.MODEL;
				for(int i = 0 ; i < models.length ; ++i) {
					if (models[i].equals(model)){
						mForceGLES2_0 = true;
						Log.e(TAG, "mForceGLES2_0 = " + Boolean.toString(mForceGLES2_0));
						break;
					}
				}
				nativeInit(mWindowWidth, mWindowHeight, mScaleFactor, mVersionName, mUpdatePackage, mProductName, mWorkDirectory, mPackageDirectory, mForceGLES2_0, mLanguage);
				mView.initSuccess();
			} else {
				nativeResize(mWindowWidth, mWindowHeight, mScaleFactor);
			}
		} else {
			mWindowWidth = h;
			mWindowHeight = w;
			nativeResize(mWindowWidth, mWindowHeight, mScaleFactor);
		}
	}

	@Override
	public void onDrawFrame() {
		// Frames that arrive before nativeInit has run are skipped.
		if (!mInitialize) {		//no size
			return;
		}
		
		nativeActivite();
	}
	
	public void initParam(RenderView view, int w, int h, float scaleFactor, String versionName, boolean updatePackage, String renderPackageDirectory, String renderWorkDirectory, String productName, String language, Context context) {
		// Stores the larger side as the width, matching onSurfaceChanged.
		if (w > h) {
			mWindowWidth = w;
			mWindowHeight = h;
		} else {
			mWindowWidth = h;
			mWindowHeight = w;
		}
		mScaleFactor = scaleFactor;
		mVersionName = versionName;
		mUpdatePackage = updatePackage;
		mContext = context;
		mPackageDirectory = renderPackageDirectory;
		mWorkDirectory = renderWorkDirectory;
		mProductName = productName;
		mLanguage = language;
		mView = view;
	}
	
	protected native void nativeActivite();
	protected native void nativeResize(int w, int h, float scaleFactor);
	protected native void nativeInit(int width, int height, float scaleFactor, String version, boolean updatePackage, String productName, String workDirectory, String packageDirectory, boolean forceGLES2_0, String language);
}
