package com.core;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView drawn by its own render thread through an EGL14 context, in the manner of
 * GLSurfaceView. The Renderer callbacks and the queued events all run on that thread.
 */
public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "GamePlatform";
	protected static final int RENDERMODE_CONTINUOUSLY = 1;

	public interface Renderer {
		void onSurfaceCreated();
		void onSurfaceChanged(int width, int height);
		void onDrawFrame();
	}

	// Everything below is shared with the render thread and guarded by mLock.
	private final Object mLock = new Object();
	private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
	private RenderThread mThread = null;
	private boolean mHasSurface = false;
	// True while the render thread holds an EGL window surface on the view's surface.
	private boolean mSurfaceLive = false;
	private boolean mSizeChanged = false;
	private boolean mRequestRender = true;
	private boolean mPaused = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mRenderMode = RENDERMODE_CONTINUOUSLY;
	private long mFrameNanos = 1000000000L / 60;

	public CustomSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * Starts the render thread, which draws with this renderer once the surface exists.
	 */
	public void setRenderer(Renderer renderer) {
		mThread = new RenderThread(renderer);
		mThread.start();
	}

	/**
	 * 1 draws frame after frame; 0 draws only after requestRender or a surface change.
	 */
	public void setRenderMode(int renderMode) {
		synchronized (mLock) {
			mRenderMode = renderMode;
			mLock.notifyAll();
		}
	}

	public void requestRender() {
		synchronized (mLock) {
			mRequestRender = true;
			mLock.notifyAll();
		}
	}

	/**
	 * Frames per second: continuous drawing starts a frame no sooner than 1/fps after the last.
	 */
	public void setFrameInterval(int fps) {
		synchronized (mLock) {
			mFrameNanos = 1000000000L / fps;
			mLock.notifyAll();
		}
	}

	/**
	 * Runs the event on the render thread, in order, whether or not a surface exists.
	 */
	public void queueEvent(Runnable r) {
		synchronized (mLock) {
			mEvents.add(r);
			mLock.notifyAll();
		}
	}

	public void onResume() {
		synchronized (mLock) {
			mPaused = false;
			mRequestRender = true;
			mLock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (mLock) {
			mPaused = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mLock) {
			mHasSurface = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mLock) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mLock.notifyAll();
		}
	}

	/**
	 * The surface is gone when this returns, so it waits until the render thread has let go of it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mLock) {
			mHasSurface = false;
			mLock.notifyAll();
			while (mSurfaceLive && mThread != null && mThread.isAlive()) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private class RenderThread extends Thread {
		private final Renderer mRenderer;
		private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
		private EGLConfig mEglConfig = null;
		private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
		private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

		RenderThread(Renderer renderer) {
			super("RenderThread");
			mRenderer = renderer;
		}

		@Override
		public void run() {
			long nextFrame = 0;
			try {
				while (true) {
					Runnable event = null;
					boolean release = false;
					boolean create = false;
					boolean changed = false;
					int width = 0;
					int height = 0;
					synchronized (mLock) {
						while (true) {
							if (!mEvents.isEmpty()) {
								event = mEvents.remove(0);
								break;
							}
							if (!mHasSurface && mSurfaceLive) {
								release = true;
								break;
							}
							if (mHasSurface && !mPaused && mWidth > 0 && mHeight > 0) {
								create = !mSurfaceLive;
								changed = create || mSizeChanged;
								long wait = mRenderMode == RENDERMODE_CONTINUOUSLY ? nextFrame - System.nanoTime() : Long.MAX_VALUE;
								if (changed || mRequestRender || wait <= 0) {
									mSurfaceLive = true;
									mSizeChanged = false;
									mRequestRender = false;
									width = mWidth;
									height = mHeight;
									nextFrame = System.nanoTime() + mFrameNanos;
									break;
								}
								if (wait != Long.MAX_VALUE) {
									mLock.wait(wait / 1000000, (int) (wait % 1000000));
									continue;
								}
							}
							mLock.wait();
						}
					}

					if (event != null) {
						event.run();
					} else if (release) {
						releaseSurface();
						synchronized (mLock) {
							mSurfaceLive = false;
							mLock.notifyAll();
						}
					} else {
						if (create) {
							createSurface();
						}
						if (changed) {
							mRenderer.onSurfaceChanged(width, height);
						}
						mRenderer.onDrawFrame();
						EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
					}
				}
			} catch (InterruptedException e) {
				// Interrupted: the thread ends and lets go of EGL.
			} finally {
				releaseSurface();
				if (mEglContext != EGL14.EGL_NO_CONTEXT) {
					EGL14.eglDestroyContext(mEglDisplay, mEglContext);
					EGL14.eglTerminate(mEglDisplay);
				}
				synchronized (mLock) {
					mSurfaceLive = false;
					mLock.notifyAll();
				}
			}
		}

		/**
		 * Makes an EGL window surface on the view's surface current, first making the context
		 * (and telling the renderer) when there is none yet.
		 */
		private void createSurface() {
			if (mEglContext == EGL14.EGL_NO_CONTEXT) {
				mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
				int[] version = new int[2];
				EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
				// RGB 565 like the window, with depth and stencil, for OpenGL ES 2.
				int[] attribs = {
					EGL14.EGL_RED_SIZE, 5, EGL14.EGL_GREEN_SIZE, 6, EGL14.EGL_BLUE_SIZE, 5,
					EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
				};
				EGLConfig[] configs = new EGLConfig[1];
				int[] count = new int[1];
				EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, count, 0);
				mEglConfig = configs[0];
				int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
				mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
				mRenderer.onSurfaceCreated();
			}
			mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, getHolder(), new int[] { EGL14.EGL_NONE }, 0);
			if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
				Log.e(TAG, "eglMakeCurrent failed: " + EGL14.eglGetError());
			}
		}

		private void releaseSurface() {
			if (mEglSurface != EGL14.EGL_NO_SURFACE) {
				EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
				mEglSurface = EGL14.EGL_NO_SURFACE;
			}
		}
	}
}
