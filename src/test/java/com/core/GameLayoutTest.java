/*
 * Each test starts with an empty log file and a GameLayout set as the content of a new activity,
 * then drives the layout from outside. The first test uses the fake surface holder's callbacks,
 * and the second uses the hidden text bar. Results are checked by polling the engine log at
 * CLIENT_LOG through waitFor, and by the broadcasts the application has sent.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** GameLayout as MainActivity.frameOption builds it, with the engine stand-in's log read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameLayoutTest {
    static {
        System.loadLibrary("Client"); // as MainActivity's static block
    }

    /**
     * The log path comes from the environment; without CLIENT_LOG, Paths.get receives null and the
     * class fails to load.
     */
    private static final Path LOG = Paths.get(System.getenv("CLIENT_LOG"));
    private GameLayout layout;

    @Before
    public void setUp() throws Exception {
        // Emptying the log makes the first log line this test's first engine call and lets the
        // exact-list checks hold.
        Files.write(LOG, new byte[0]);
        // A device has an ANDROID_ID (RenderView's DeviceID rests on it); Robolectric sets none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c3b7d2e41");
        // setup takes the activity through create, start and resume, so the layout attaches to a
        // live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new GameLayout(activity, "");
        activity.setContentView(layout);
    }

    /** Waits until the log holds count lines starting with prefix, then returns it. */
    private static List<String> waitFor(String prefix, int count) throws Exception {
        // 6000 polls 5 ms apart give about 30 seconds before the wait fails.
        for (int i = 0; i < 6000; i++) {
            List<String> lines = Files.readAllLines(LOG);
            // The whole log is returned, not only the matching lines, so callers can check order
            // and other lines.
            if (lines.stream().filter(l -> l.startsWith(prefix)).count() >= count) return lines;
            Thread.sleep(5);
        }
        List<String> lines = Files.readAllLines(LOG);
        // The failure message shows at most the first 30 log lines.
        fail("no " + prefix + " in " + lines.subList(0, Math.min(lines.size(), 30)));
        return null;
    }

    @Test
    public void aLandscapeSurfaceInitsTheEngineThenBroadcastsAndSendsTheDeviceMessages() throws Exception {
        // The first child is the CustomSurfaceView; its fake holder lets the test call the surface
        // callbacks itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CustomSurfaceView) layout.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        // A 1280 by 720 surface, wider than tall, is what the later LandscapeRight check expects.
        holder.emitSurfaceChanged(PixelFormat.RGB_565, 1280, 720);
        List<String> lines = waitFor("nativeGameMessage {\"LocalServer\"", 1);

        // Only the start of the nativeInit line is fixed; the rest of the line is not checked.
        assertTrue(lines.get(0), lines.get(0).startsWith("nativeInit 1280 720 1 zhCN_Android 0 "));
        List<String> keys = new ArrayList<>();
        // From the second line through the LocalServer message, each line is a one-key JSON
        // object, and the order of the keys is checked.
        for (String l : lines.subList(1, lines.indexOf("nativeGameMessage {\"LocalServer\":\"false\"}") + 1)) {
            keys.add(new JSONObject(l.substring("nativeGameMessage ".length())).keys().next());
        }
        assertEquals(List.of("StartTime", "VersionName", "VersionCode", "PackageName", "DeviceID", "DeviceName",
                "OSVersion", "Orientation", "NetState", "IsEmulator", "ChannelName", "LocalServer"), keys);
        assertTrue(lines.contains("nativeGameMessage {\"Orientation\":\"LandscapeRight\"}"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The init broadcast must be the last one the application sent.
        assertEquals("com.game.jule.RenderView.init.success", sent.get(sent.size() - 1).getAction());

        // Two nativeActivite lines show the engine being driven more than once.
        waitFor("nativeActivite", 2); // then it draws frame after frame
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
    }

    /**
     * For each confirmed text the engine gets the same six key lines, then the text with its
     * length, e.g. "nativeChar 5 hello", then nativeKillFocus 1.
     */
    private static List<String> submitted(String text) {
        return List.of("nativeKey 17 0", "nativeKey 65 0", "nativeKey 65 1", "nativeKey 17 1",
                "nativeKey 8 0", "nativeKey 8 1", "nativeChar " + text.length() + " " + text, "nativeKillFocus 1");
    }

    @Test
    public void textTypedInTheBarAndConfirmedReachesTheEngine() throws Exception {
        ViewGroup bar = (ViewGroup) layout.getChildAt(1);
        GameTextEdit edit = (GameTextEdit) bar.getChildAt(0);
        // The bar is the layout's second child and starts hidden; its first child is the text
        // field and its second is Done.
        assertEquals(View.GONE, bar.getVisibility());

        layout.openSoftKeyboard("abc", 3, 10, 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Of openSoftKeyboard's arguments, only the selection at 3 is checked.
        assertEquals(3, edit.getSelectionStart());
        edit.setText("hello");
        bar.getChildAt(1).performClick(); // Done
        assertEquals(View.GONE, bar.getVisibility());
        // Because the log was emptied, the whole log must equal this one submission.
        assertEquals(submitted("hello"), waitFor("nativeKillFocus", 1));

        edit.setText("ab");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Both the IME Done action and the back key submit the text, so "ab" arrives twice after
        // "hello".
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        List<String> all = new ArrayList<>(submitted("hello"));
        all.addAll(submitted("ab"));
        all.addAll(submitted("ab"));
        assertEquals(all, waitFor("nativeKillFocus", 3));
    }
}
