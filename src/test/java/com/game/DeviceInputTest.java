/*
 * Drives the player's touches and keys and the device's battery, home and keyboard events into a
 * started game through GameHost, then checks the lines the engine receives and the game's views.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The player's touches and keys, and the device's events, as they reach the game and the engine. */
public class DeviceInputTest extends GameTest {
    @Test
    public void aTouchAndBackReachTheEngineAndTheVolumeKeysStepTheMusic() throws Exception {
        MainActivity game = play();
        AudioManager audio = game.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        GameHost.touch(100, 200);
        GameHost.key(KeyEvent.KEYCODE_VOLUME_UP);
        GameHost.key(KeyEvent.KEYCODE_VOLUME_UP);
        GameHost.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two volume-up presses and one volume-down leave the music stream one step above where it
        // began.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        GameHost.back();
        List<String> lines = engineGets("nativeGameMessage {\"Back\":\"true\"}");
        // Only the touch's two lines and Back end the list, so the volume keys sent the engine
        // nothing after the touch.
        assertEquals(List.of("nativeTouch 0 0 100 200", "nativeTouch 1 0 100 200", "nativeGameMessage {\"Back\":\"true\"}"),
                lines.subList(lines.size() - 3, lines.size()));
    }

    @Test
    public void theBatteryTheBackgroundAndTheTextFieldsFocusReachTheEngine() throws Exception {
        MainActivity game = play();
        GameHost.battery(45);
        // A level of 45 over the broadcast's scale of 100 reaches the engine as 0.45.
        engineGets("nativeGameMessage {\"Battery\":\"0.45\"}");
        GameHost.home();
        game.jniOpenSoftKeyboard("abc\0", 4, 3, 0);
        GameHost.tap("Done", 0);
        List<String> lines = engineGets("nativeKillFocus");
        // The battery line, nativeStop and nativeResume must come in that order with nothing
        // between them, after at least one earlier line.
        assertTrue(lines.toString(), Collections.indexOfSubList(lines, List.of("nativeGameMessage {\"Battery\":\"0.45\"}", "nativeStop", "nativeResume")) > 0);
        assertEquals(List.of("nativeChar 3 abc", "nativeKillFocus 1"), lines.subList(lines.size() - 2, lines.size()));
        View renderView = GameHost.surface(game);
        // Tapping Done hands focus back to the render view.
        assertTrue(renderView.hasFocus());
        assertEquals(View.GONE, ((ViewGroup) renderView.getParent()).getChildAt(1).getVisibility()); // the text bar
        game.jniOpenSoftKeyboard("", 8, 0, 3); // a password
        EditText field = (EditText) GameHost.views(renderView.getRootView()).stream().filter(v -> v instanceof EditText).findFirst().get();
        // The first field found in the window's views must take a password's input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }
}
