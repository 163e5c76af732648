package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.core.CustomSurfaceView;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays Android's and the window system's part in starting the game under Robolectric, which has
 * already made the Application: the manifest's providers, the splash, then MainActivity; and the
 * game surface once the game shows it.
 */
final class GameHost {
    private static final String PACKAGE = "com.ulugame.sgdtshmt.google";

    static MainActivity start() {
        // A device has an ANDROID_ID (RenderView's DeviceID rests on it); Robolectric sets none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2e41");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, PACKAGE + ".FacebookInitProvider");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs the main looper until done holds, for at most about a minute; false if it never did. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The game surface, once the game has set its content view. */
    static CustomSurfaceView surface(MainActivity game) {
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof ViewGroup ? (CustomSurfaceView) ((ViewGroup) content).getChildAt(0) : null;
    }

    /** The window system creates the game surface, then gives it its landscape size. */
    static void showSurface(CustomSurfaceView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGB_565, width, height);
    }

    /** The window system takes the surface away: the game stops drawing. */
    static void hideSurface(CustomSurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
    }
}
