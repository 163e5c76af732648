package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.core.CustomSurfaceView;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mitetor.googlepay.GooglePayManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/**
 * Plays Android's part under Robolectric, which has already made the Application: the manifest's
 * providers, the splash, then MainActivity; the window system's part for the game surface; and the
 * rest of the device. Each activity of this app that the app starts is brought up on top of the
 * one that started it, and its result goes back when it finishes; an intent for another app is
 * printed; asked permissions are granted; a web view's pages are loaded as a browser engine would.
 * The player's hands (tap, type, back, shot, page, js) act on the top window.
 */
final class GameHost {
    private static final String PACKAGE = "com.ulugame.sgdtshmt.google";

    /** Where the device's reports go (intents for other apps, granted permissions, page scripts). */
    static PrintStream out = new PrintStream(OutputStream.nullOutputStream());
    /** Whether the device's clock runs with the wall clock (the launcher's); tests move it themselves. */
    static boolean clock;
    private static long wall;

    /** An activity that is up, with the one that started it and its request code. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final Intent intent;

        Shown(ActivityController<? extends Activity> controller, Activity starter, Intent intent) {
            this.controller = controller;
            this.starter = starter;
            this.intent = intent;
        }
    }

    private static final List<Shown> stack = new ArrayList<>();
    private static final Map<WebView, String[]> pages = new WeakHashMap<>(); // page URL, last script seen
    private static final Map<Intent, Context> starters = Collections.synchronizedMap(new IdentityHashMap<>());
    /** Android's hook on every activity start, which sees who starts it. */
    private static final class StartsSeen extends Instrumentation.ActivityMonitor {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
            starters.put(intent, who);
            return null;
        }
    }
    private static Object permissionsAsked;
    private static int toasts;
    // The stores' stand-ins log each request under the store's name (Log.i), and the device prints it
    private static final Set<String> STORES = Set.of("Play Store", "ONE store", "Galaxy Store");
    private static int logs;

    static MainActivity start() throws Exception {
        stack.clear();
        starters.clear();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new StartsSeen());
        pages.clear();
        permissionsAsked = null;
        toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        logs = ShadowLog.getLogs().size();
        // A new process has no Google API manager: one left from an earlier start would show its failed connections again.
        ReflectionHelpers.setStaticField(GoogleApiManager.class, "zaic", null);
        // A device has an ANDROID_ID (RenderView's DeviceID rests on it); Robolectric sets none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2e41");
        // No Play Store here: binding to its services fails, as on a device without it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, PACKAGE + ".FacebookInitProvider");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
        stack.add(new Shown(game, null, next));
        // The device's Play Store, which Google Play's billing (channel 2) reaches
        if (ReflectionHelpers.getStaticField(GooglePayManager.class, "instance") != null) PlayStore.device().connect();
        return game.get();
    }

    /** Runs the main looper and the device until done holds, for at most about a minute; false if it never did. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock && wall > 0 ? now - wall : 0));
            wall = now;
            if (!stack.isEmpty()) device();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The top activity. */
    static Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The top window: the last shown dialog or popup, else the top activity's. */
    static View window() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        View decor = top().getWindow().getDecorView();
        // The top activity's own dialogs first: one shown while the activity was created lies under its window.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v != decor && v.isShown() && owner(v.getContext()) == top()) return v;
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).isShown()) return views.get(i);
        }
        return decor;
    }

    /** The activity that a context stands for, else the context. */
    private static Context owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    /** One pass of the device: activities started and finished, permissions asked, page scripts run. */
    private static void device() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            Context who = owner(starters.remove(intent));
            Activity starter = null;
            for (Shown shown : stack) if (shown.controller.get() == who && started.requestCode >= 0) starter = (Activity) who;
            ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue; // the device asks: below
            if (info == null || !PACKAGE.equals(info.packageName)) {
                out.println("intent: " + describe(intent));
                continue;
            }
            bringUp(starter, info, intent);
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            Shown shown = stack.get(i);
            if (shown.controller.get().isFinishing()) close(i);
        }
        for (List<ShadowLog.LogItem> all = ShadowLog.getLogs(); logs < all.size(); logs++) {
            if (STORES.contains(all.get(logs).tag)) out.println("store: " + all.get(logs).tag + ": " + all.get(logs).msg);
        }
        for (Shown shown : stack) {
            ShadowActivity.PermissionsRequest asked = shadowOf(shown.controller.get()).getLastRequestedPermission();
            if (asked == null || asked == permissionsAsked) continue;
            permissionsAsked = asked;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            for (String p : asked.requestedPermissions) out.println("permission: " + p + " granted");
            shown.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (View v : views(root)) {
                if (v instanceof WebView) watch((WebView) v);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void bringUp(Activity starter, ActivityInfo info, Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(info.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.get(stack.size() - 1).controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Shown(controller, starter, intent));
        controller.create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
    }

    /** An activity that finished leaves the stack; its result goes to the one that started it. */
    private static void close(int index) {
        Shown shown = stack.remove(index);
        Activity finished = shown.controller.get();
        boolean wasTop = index == stack.size();
        if (wasTop) {
            shown.controller.pause();
        }
        if (shown.starter != null) {
            shadowOf(shown.starter).receiveResult(shown.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        if (wasTop) {
            stack.get(stack.size() - 1).controller.resume();
        }
        shown.controller.stop().destroy();
        // As on Android, the windows that the activity left open (its dialogs) close with it.
        WindowManagerGlobal.getInstance().closeAll(finished.getActivityToken(), finished.getClass().getName(), "Activity");
    }

    /** Android destroys the game activity once it has finished. */
    static void destroyGame() {
        stack.get(0).controller.pause().stop().destroy();
    }

    /** A view's tree, the view first. */
    static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.addAll(views(group.getChildAt(i)));
        }
        return all;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown views of the top window with that id name, or buttons with that label. */
    static View find(String idName, int index) {
        List<View> found = new ArrayList<>();
        for (View v : views(window())) {
            boolean label = v instanceof Button && idName.contentEquals(((Button) v).getText());
            if ((label || idName.equals(idName(v))) && v.isShown()) found.add(v);
        }
        if (index >= found.size()) throw new IllegalArgumentException("no view " + idName + (index > 0 ? " #" + index : "") + " on this screen");
        return found.get(index);
    }

    /** What the player sees of the top window: its texts and the ids of what can be tapped. */
    static String screen() {
        View root = window();
        StringBuilder texts = new StringBuilder();
        StringBuilder taps = new StringBuilder();
        for (View v : views(root)) {
            if (!v.isShown()) continue;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence text = t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText();
                if (text.length() > 0) texts.append(texts.length() == 0 ? "" : " | ").append(text);
            }
            String id = idName(v);
            if (id != null && (v.isClickable() || v instanceof EditText || v.getParent() instanceof AdapterView)) {
                taps.append(taps.length() == 0 ? "" : " ").append(id);
            }
        }
        String name = top().getClass().getSimpleName() + (root == top().getWindow().getDecorView() ? "" : " > dialog");
        return "screen: " + name + "\n  texts: " + texts + "\n  taps: " + taps;
    }

    /** Each toast shown since the last call. */
    static List<String> newToasts() {
        List<String> shown = new ArrayList<>();
        List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < all.size(); toasts++) {
            Toast toast = all.get(toasts);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            if (text == null && toast.getView() != null) {
                StringBuilder b = new StringBuilder();
                for (View v : views(toast.getView())) if (v instanceof TextView) b.append(((TextView) v).getText());
                text = b.toString();
            }
            shown.add(text);
        }
        return shown;
    }

    static void tap(String idName, int index) {
        View view = find(idName, index);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    static void type(String idName, String text) {
        ((TextView) find(idName, 0)).setText(text);
    }

    /** The Back key, down and up, to the top window. */
    static void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** A key, down and up, to the top window. */
    static void key(int code) {
        View root = window();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A finger down and up at x, y of the top window. */
    static void touch(int x, int y) {
        View root = window();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The player goes to the home screen, then back to the top activity. */
    static void home() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        top.restart().resume();
    }

    /** The battery's level changes (in percent). */
    static void battery(int level) {
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
    }

    /** The top window drawn to a PNG file (Robolectric's native graphics mode draws it). */
    static void shot(String file) throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** The top window's web view that shows: the last one, as a web view added later lies over the others. */
    static WebView webView() {
        WebView last = null;
        for (View v : views(window())) {
            if (v instanceof WebView && v.isShown()) last = (WebView) v;
        }
        if (last == null) throw new IllegalArgumentException("no web page on this screen");
        return last;
    }

    /**
     * A web view's loads as its engine sees them: a page URL goes into its history, a script the
     * app runs in the page is printed and leaves the page's URL as it was.
     */
    private static void watch(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        String[] seen = pages.computeIfAbsent(view, v -> new String[2]);
        String loaded = shadow.getLastLoadedUrl();
        if (loaded != null && loaded.startsWith("javascript:")) {
            if (!loaded.equals(view.getOriginalUrl()) || seen[0] == null) return;
            out.println("page-js: " + loaded.substring("javascript:".length()));
            ReflectionHelpers.setField(shadow, "originalUrl", seen[0]);
        } else if (loaded != null && !loaded.equals(seen[0])) {
            seen[0] = loaded;
            shadow.pushEntryToHistory(loaded);
        }
        String script = shadow.getLastEvaluatedJavascript();
        if (script != null && !script.equals(seen[1])) {
            seen[1] = script;
            out.println("page-js: " + script);
        }
    }

    /**
     * Finishes loading the top web view's page: fetched when it is on the backend stand-in, its
     * title to the chrome client, then the page-finished call to the web view client.
     */
    static void page() throws Exception {
        WebView view = webView();
        String url = view.getUrl();
        if (url == null || !url.startsWith("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/")) {
            out.println("page: " + url + " is not on this machine");
            return;
        }
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
        page(view, url, title.find() ? title.group(1).trim() : null);
    }

    /** The top web view's page, on another host, finishes loading with that title (a test hands it in). */
    static void page(String title) {
        page(webView(), webView().getUrl(), title);
    }

    private static void page(WebView view, String url, String title) {
        if (shadowOf(view) instanceof PageTitleShadow) ((PageTitleShadow) shadowOf(view)).title = title; // a test may shadow web views its own way
        if (shadowOf(view).getWebChromeClient() != null) {
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            if (title != null) shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        }
        if (shadowOf(view).getWebViewClient() != null) shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** A script of the top page calls a JavaScript interface that the app added, on the browser's own thread. */
    static void js(String object, String method, String argument) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface(object);
        if (bridge == null) throw new IllegalArgumentException("the page has no object " + object);
        Method called = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterCount() == (argument == null ? 0 : 1)) called = m;
        }
        if (called == null) throw new IllegalArgumentException("the page's " + object + " has no " + method);
        Method call = called;
        call.setAccessible(true); // the browser calls it through JNI, which checks no Java access (a package-private class)
        Exception[] failed = new Exception[1];
        Thread browser = new Thread(() -> {
            try {
                if (argument == null) call.invoke(bridge);
                else call.invoke(bridge, argument);
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        browser.start();
        browser.join();
        if (failed[0] != null) throw failed[0];
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) b.append(' ').append(intent.getData());
        if (intent.getComponent() != null) b.append(' ').append(intent.getComponent().flattenToShortString());
        else if (intent.getPackage() != null) b.append(" package=").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                b.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
            }
        }
        return b.toString();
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
