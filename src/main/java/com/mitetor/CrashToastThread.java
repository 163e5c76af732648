/*
 * Background thread that shows the crash message as a toast, but only when ULUManager reports the
 * test environment.
 */
package com.mitetor;

import android.os.Looper;
import android.widget.Toast;

public class CrashToastThread extends Thread {
    public final CrashHandler crashHandler;
    public final Throwable error;

    public CrashToastThread(CrashHandler crashHandler, Throwable throwable) {
        this.crashHandler = crashHandler;
        error = throwable;
    }

    @Override
    public void run() {
        // A non-main thread needs its own Looper before a Toast can be made, and loop() then
        // blocks this thread so the toast can be processed.
        Looper.prepare();
        if (ULUManager.getInstance().isEvnTest()) {
            Toast.makeText(CrashHandler.getActivity(crashHandler), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Looper.loop();
    }
}
