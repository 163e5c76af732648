package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import stubserver.BackendServer;

/**
 * Starts the game under Robolectric, its host here, against the backend stand-in: the README's run
 * command. Then each line on standard input is either a message from the engine to the game, as
 * JSON ({"key":"OpenLogin"}), handed to MainActivity.jniPlatformMessage as the engine would, or
 * keyboard <text> (the engine opens the text field, jniOpenSoftKeyboard), or a player's input to the
 * top window: tap <id or button label> [n], type <id> <text>, back, key <name> (VOLUME_UP, ...),
 * touch <x> <y>, shot <file.png>, page, js <object> <method> [argument], or the device's: home (to
 * the home screen and back), battery <percent>. The engine stand-in prints what the game sends it; the launcher
 * prints what the player sees (screen:, toast:) and what the device does (intent:, permission:,
 * page-js:, store:).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private String shown = "";

    public static void main(String[] args) throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameHost.out = System.out;
        GameHost.clock = true;
        // The phone's language and region, when QUALIFIERS names them (QUALIFIERS=ko-rKR bash run.sh).
        if (System.getenv("QUALIFIERS") != null) RuntimeEnvironment.setQualifiers("+" + System.getenv("QUALIFIERS"));
        MainActivity game = GameHost.start();
        if (!GameHost.until(() -> GameHost.surface(game) != null)) throw new IllegalStateException("the SDK init did not succeed");
        CustomSurfaceView surface = GameHost.surface(game);
        GameHost.showSurface(surface, 1280, 720);
        // The engine's init broadcast reaches the game's receivers before its first message.
        GameHost.until(() -> shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.game.jule.RenderView.init.success".equals(i.getAction())));

        // Standard input is read on its own thread; the main looper runs between the lines.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) lines.put(line.trim());
                }
                lines.put("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; ; ) {
            GameHost.until(() -> report(game) && !lines.isEmpty());
            if ((line = lines.poll(1, TimeUnit.SECONDS)) == null) continue;
            if (line.isEmpty()) break;
            try {
                input(game, line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // A player acts on what the screen shows: the next line waits until it has stayed the
            // same for half a second (a countdown on it still moves), for at most five seconds.
            long start = System.currentTimeMillis();
            long[] since = {start};
            String[] seen = {""};
            GameHost.until(() -> {
                report(game);
                long now = System.currentTimeMillis();
                if (!shown.equals(seen[0])) {
                    seen[0] = shown;
                    since[0] = now;
                }
                return now - since[0] > 500 || now - start > 5000;
            });
        }
        // What the last messages queued for the engine reaches it before the end.
        CountDownLatch done = new CountDownLatch(1);
        GameHost.until(() -> true);
        surface.queueEvent(done::countDown);
        GameHost.until(() -> done.getCount() == 0);
    }

    private static void input(MainActivity game, String line) throws Exception {
        if (line.startsWith("{")) {
            game.jniPlatformMessage(line);
            return;
        }
        String[] word = line.split(" ", 3);
        switch (word[0]) {
            case "tap":
                GameHost.tap(word[1], word.length > 2 ? Integer.parseInt(word[2].trim()) : 0);
                break;
            case "type":
                GameHost.type(word[1], word.length > 2 ? word[2] : "");
                break;
            case "back":
                GameHost.back();
                break;
            case "key":
                GameHost.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1]));
                break;
            case "touch":
                GameHost.touch(Integer.parseInt(word[1]), Integer.parseInt(word[2].trim()));
                break;
            case "home":
                GameHost.home();
                break;
            case "battery":
                GameHost.battery(Integer.parseInt(word[1]));
                break;
            case "keyboard": // the engine opens the text field with that text
                String text = line.substring("keyboard".length()).trim();
                game.jniOpenSoftKeyboard(text, text.length(), text.length(), 0);
                break;
            case "shot":
                GameHost.shot(word[1]);
                System.out.println("shot: " + word[1]);
                break;
            case "page":
                GameHost.page();
                break;
            case "js":
                GameHost.js(word[1], word[2].split(" ", 2)[0], word[2].contains(" ") ? word[2].split(" ", 2)[1] : null);
                break;
            default:
                System.out.println("! not a message or an input: " + line);
        }
    }

    /** Prints the top window when it changed and each new toast; the process's end ends the launcher. */
    private boolean report(MainActivity game) {
        if (ShadowProcess.wasKilled(Process.myPid()) || game.isFinishing()) {
            System.out.println("process: ended");
            System.out.flush();
            if (!ShadowProcess.wasKilled(Process.myPid())) GameHost.destroyGame(); // its onDestroy ends the process
            System.exit(0);
        }
        for (String toast : GameHost.newToasts()) System.out.println("toast: " + toast);
        String screen = GameHost.screen();
        if (!screen.equals(shown)) System.out.println(shown = screen);
        return true;
    }
}
