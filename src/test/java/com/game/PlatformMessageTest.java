/*
 * Drives MainActivity.jniPlatformMessage with clipboard, microphone, brightness, frame-rate and
 * hardware-file messages, each on a fresh start from play(). Each test checks one of three things:
 * what the call returns, the state of the activity or its window, or the lines the engine
 * received, read through engine() and engineGets.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The engine's messages that Platform serves: clipboard, microphone, screen, hardware. */
public class PlatformMessageTest extends GameTest {
    @Test
    public void copiedTextIsOnTheClipboardForTheEngine() throws Exception {
        MainActivity game = play();
        // A fresh start has an empty clipboard, so the next equality shows that CopyText itself
        // put the text there.
        assertEquals("", game.ClipboardText());
        game.jniPlatformMessage(message("CopyText", "invite 42"));
        assertEquals("invite 42", game.ClipboardText());
    }

    @Test
    public void theMicrophoneAsksForThePermissionOnceThenOpensAndCloses() throws Exception {
        MainActivity game = play();
        // The first OpenMicrophone returns "false" because RECORD_AUDIO is not granted yet; the
        // test then waits for the grant, and only after it does the second call return "true".
        assertEquals("false", game.jniPlatformMessage(message("OpenMicrophone", "")));
        assertTrue(GameHost.until(() -> game.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED));
        assertEquals("true", game.jniPlatformMessage(message("OpenMicrophone", "")));
        game.jniPlatformMessage(message("CloseMicrophone", ""));
        // engineGets waits for the close's report, and the last two lines must be the open's
        // "true" followed by the close's "false", in that order.
        List<String> lines = engineGets("nativeGameMessage {\"MicrophoneReady\":\"false\"}");
        assertEquals(List.of("nativeGameMessage {\"MicrophoneReady\":\"true\"}", "nativeGameMessage {\"MicrophoneReady\":\"false\"}"),
                lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    public void brightnessSetsTheWindowAndMaxFpsCapsTheFramesUnlessItIsNoNumber() throws Exception {
        MainActivity game = play();
        game.jniPlatformMessage(message("SetScreenBright", "0.25"));
        assertEquals(0.25f, game.getWindow().getAttributes().screenBrightness, 0f);
        game.jniPlatformMessage(message("MaxFPS", "5"));
        // "fast" is no number, so the cap of 5 set just before is expected to stay in force.
        game.jniPlatformMessage(message("MaxFPS", "fast"));
        // The half-second wait lets the new cap take hold before counting, so frames drawn under
        // the old rate are left out of the window.
        Thread.sleep(500);
        long before = engine().stream().filter("nativeActivite"::equals).count();
        Thread.sleep(2000);
        long frames = engine().stream().filter("nativeActivite"::equals).count() - before;
        // At 5 frames a second, 2 s gives about 10 nativeActivite lines; 12 leaves slack for
        // timing, and a reset of the cap by "fast" would push the count past it.
        assertTrue(frames + " frames in 2 s", frames > 0 && frames <= 12);
    }

    @Test
    public void hardwareInfoSendsTheFilesTextAndNothingForAFileThatCannotBeRead() throws Exception {
        MainActivity game = play();
        Path cpu = Files.createTempFile("cpuinfo", "");
        Files.writeString(cpu, "processor\t: 0\nHardware\t: stand-in");
        // An unreadable path still returns "true" but sends the engine nothing, which the
        // assertion on the last line checks.
        assertEquals("true", game.jniPlatformMessage(message("MemInfo", "/no/such/meminfo")));
        game.jniPlatformMessage(message("CpuInfo", cpu.toString()));
        List<String> lines = engineGets("nativeGameMessage {\"CpuInfo\"");
        // The expected text ends with a newline that the written file lacks, so a newline follows
        // each line read, the last one included.
        assertEquals("nativeGameMessage " + new JSONObject().put("CpuInfo", "processor\t: 0\nHardware\t: stand-in\n"), lines.get(lines.size() - 1));
        assertFalse(lines.toString(), lines.toString().contains("MemInfo"));
    }
}
