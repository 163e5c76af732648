package com.mitetor;

import android.app.Activity;

import com.mitetor.utils.Logger;

/**
 * Process-wide uncaught-exception handler. It keeps the previous handler so that handler can be
 * chained.
 */
public class CrashHandler
        implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "ULUCrashHandler";
    public static CrashHandler instance = new CrashHandler();
    public Activity activity;
    // 系统默认的UncaughtException处理类
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static Activity getActivity(CrashHandler handler) {
        return handler.activity;
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        // The previous default is saved before this handler replaces it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Logger.getInstance().debug("TEST", "Crash:init");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.getInstance().error("ULUCrashHandler", throwable.getLocalizedMessage());
        // handleException returns true for any non-null throwable. The saved default handler then
        // runs after the toast's time, and ends the process as it would have.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                // The crashing thread waits 5000 ms, which gives CrashToastThread time to show its
                // toast.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Logger.getInstance().error("ULUCrashHandler", "error : " + e);
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * 自定义错误处理
     *
     * @param ex if null return false
     * @return true handler ok 否则 false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        new CrashToastThread(this, ex).start();
        return true;
    }

}
