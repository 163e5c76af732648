/*
 * Checks at runtime whether the app holds audio and external storage permissions and, at the first
 * missing one, asks the user for the whole set through the hosting activity.
 */
package com.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AndroidAdapter {
    // Returns true if all permissions are already granted; otherwise requests them all and returns false.
    public static boolean openMircrophonePermission(Context context) {
        // Below API 23, permissions are granted at install time, so success is reported without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            for (String perm : perms)
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                    // The context must be an Activity or the cast throws; the answer arrives later
                    // with request code 123, so false means only that the request was started.
                    ActivityCompat.requestPermissions((Activity) context, perms, 123);
                    return false;
                }
            return true;
        } else {
            return true;
        }
    }
}
