package com.game;

import static org.robolectric.Shadows.shadowOf;

import com.core.CustomSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * Starts the game under Robolectric, its host here, against the backend stand-in: the README's run
 * command. Then each line on standard input is a message from the engine to the game, as JSON
 * ({"key":"OpenLogin"}), handed to MainActivity.jniPlatformMessage as the engine would. The engine
 * stand-in prints what the game sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity game = GameHost.start();
        if (!GameHost.until(() -> GameHost.surface(game) != null)) throw new IllegalStateException("the SDK init did not succeed");
        CustomSurfaceView surface = GameHost.surface(game);
        GameHost.showSurface(surface, 1280, 720);
        // The engine's init broadcast reaches the game's receivers before its first message.
        GameHost.until(() -> shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.game.jule.RenderView.init.success".equals(i.getAction())));

        // Standard input is read on its own thread; the main looper runs between the messages.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread engine = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) lines.put(line);
                }
                lines.put("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        engine.setDaemon(true);
        engine.start();
        for (String line; ; ) {
            GameHost.until(() -> !lines.isEmpty());
            if ((line = lines.poll(1, TimeUnit.SECONDS)) == null) continue;
            if (line.isEmpty()) break;
            game.jniPlatformMessage(line);
        }
        // What the last messages queued for the engine reaches it before the end.
        CountDownLatch done = new CountDownLatch(1);
        GameHost.until(() -> true);
        surface.queueEvent(done::countDown);
        GameHost.until(() -> done.getCount() == 0);
    }
}
