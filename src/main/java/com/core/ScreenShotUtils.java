package com.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Saves what the game window shows as a PNG file.
 */
public class ScreenShotUtils {
	/**
	 * Copies the game's surface (the whole window when it has none) with PixelCopy and writes it
	 * to <external files dir>/<dir>/<name>.png. The copy is answered on its own thread, so the
	 * caller may be the UI thread.
	 */
	public static File shotScreen(Activity activity, String dir, String name) throws IOException, InterruptedException {
		View decor = activity.getWindow().getDecorView();
		SurfaceView surface = findSurfaceView(decor);
		View source = surface != null ? surface : decor;
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

		final int[] result = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
			@Override
			public void onPixelCopyFinished(int copyResult) {
				result[0] = copyResult;
				done.countDown();
			}
		};
		HandlerThread thread = new HandlerThread("ScreenShot");
		thread.start();
		try {
			Handler handler = new Handler(thread.getLooper());
			if (surface != null) {
				PixelCopy.request(surface, bitmap, listener, handler);
			} else {
				PixelCopy.request(activity.getWindow(), bitmap, listener, handler);
			}
			done.await();
		} finally {
			thread.quitSafely();
		}
		if (result[0] != PixelCopy.SUCCESS) {
			throw new IOException("PixelCopy failed: " + result[0]);
		}

		File file = new File(activity.getExternalFilesDir(dir), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static SurfaceView findSurfaceView(View view) {
		if (view instanceof SurfaceView) {
			return (SurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SurfaceView found = findSurfaceView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
