/*
 * Checks the game's start: play() from GameTest launches MainActivity against BackendServer, waits
 * for its surface and reads back the native calls the engine logged through engine(). The checks
 * cover the channel flags sent after nativeInit, a second MainActivity that must leave the first
 * running, an init reply on channel 14 with an empty login list, and a server that answers every
 * init request with code 40302. That last test stops BackendServer and binds its own HttpServer on
 * the same port, which its finally block releases for the next test's setUp.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.mitetor.ULUManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.BackendServer;

/** The start job, as the README's run command makes it, against the backend stand-in. */
public class GameStartTest extends GameTest {
    @Test
    public void theGameStartsThroughTheSdkInitAndGetsTheChannelFlags() throws Exception {
        // play() returns only once a TelecomOper message reached the engine, so the flags sent
        // before it are already in the log.
        play();
        List<String> lines = engine();
        // The whole log is the failure message, so a wrong first call shows everything the engine
        // got.
        assertTrue(lines.toString(), lines.get(0).startsWith("nativeSetMainActivity"));
        // The scan looks for nativeInit with the 1280x720 size play() gave the surface; if no such
        // line exists, get runs past the end and throws, failing the test.
        int init = 0;
        while (!lines.get(init).startsWith("nativeInit 1280 720 ")) init++;
        List<String> flags = new ArrayList<>();
        for (String l : lines.subList(init, lines.size())) {
            // Only messages with these six keys count, and only those logged from nativeInit on.
            if (l.matches("nativeGameMessage \\{\"(LoginVerify|ChannelName|SubChannel|GMMode|HasSDKExit|EnterSvrLimit)\".*")) flags.add(l);
        }
        // Only the last seven matches are compared, so earlier copies are ignored. Fewer than
        // seven makes subList throw. SubChannel comes twice, first ULU and then 200_2, so the
        // order of the lines matters.
        assertEquals(List.of("nativeGameMessage {\"LoginVerify\":\"true\"}", "nativeGameMessage {\"ChannelName\":\"ULU\"}",
                "nativeGameMessage {\"SubChannel\":\"ULU\"}", "nativeGameMessage {\"GMMode\":\"false\"}",
                "nativeGameMessage {\"HasSDKExit\":\"false\"}", "nativeGameMessage {\"EnterSvrLimit\":\"true\"}",
                "nativeGameMessage {\"SubChannel\":\"200_2\"}"), flags.subList(flags.size() - 7, flags.size()));
    }

    @Test
    public void aSecondGameActivityFinishesAndLeavesTheRunningGame() throws Exception {
        MainActivity game = play();
        // setup() creates, starts and resumes a second instance while the first is running.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        // Tearing down the refused instance must neither kill the process nor release the engine's
        // activity.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(engine().toString(), engine().contains("nativeReleaseMainActivity"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void aChooserBuildsInitWithoutItsChannelListFails() throws Exception {
        // Channel 14 is chosen before the start, so the start takes the chooser's init path.
        PayTest.channel(14);
        play();
        // The reply is handed in directly with a success code and an empty enableLoginList, which
        // this channel cannot start with.
        ULUManager.getInstance().handleInitResponse("{\"code\":0,\"data\":{\"authCode\":\"a1\",\"enableLoginList\":[]}}");
        assertTrue(ShadowLog.getLogsForTag("GamePlatform").stream().anyMatch(l -> l.msg.startsWith("onInitFail: ")));
    }

    @Test
    public void anInitTheServerRefusesLeavesTheGameUnstarted() throws Exception {
        BackendServer.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.DEFAULT_PORT), 0);
        refusing.createContext("/", ex -> {
            // Every path gets HTTP 200 with code 40302 in the body, so the refusal is carried by
            // the JSON, not by the status.
            byte[] reply = "{\"code\":40302}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        refusing.start();
        try {
            MainActivity game = start();
            assertTrue(GameHost.until(() -> ULUManager.getInstance().lastErrorCode == 40302));
            // One more wait lets work already queued after the error finish before the surface and
            // the log are checked.
            GameHost.until(() -> true);
            assertNull(GameHost.surface(game));
            assertFalse(engine().toString(), engine().toString().contains("nativeInit"));
        } finally {
            // Stopping here frees the port even when an assertion failed.
            refusing.stop(0);
        }
    }
}
