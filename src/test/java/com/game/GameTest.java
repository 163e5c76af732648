package com.game;

import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.PurchaseClient;
import com.mitetor.PayManager;
import com.mitetor.googlepay.GooglePayManager;
import com.mitetor.onestore.OneStorePay;
import com.mitetor.samsungpay.SamsungPayManager;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;
import tw.com.mycard.paymentsdk.MyCardPayActivity;

/**
 * What the tests of the game's jobs share: each test is a new start against the backend stand-in,
 * with the engine stand-in's log (CLIENT_LOG) and the device's reports (GameHost.out) read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private static final Path LOG = Paths.get(System.getenv("CLIENT_LOG"));
    private final List<MainActivity> games = new ArrayList<>();
    /** What the device printed: intents for other apps, permissions granted. */
    protected final ByteArrayOutputStream device = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        GameHost.out = new PrintStream(device, true);
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // The stores' stand-ins answer unpaid again: no test's store leaks into the next test.
        PurchaseClient.setTestStore(null, null);
        IapHelper.setTestStore(null, null);
        MyCardPayActivity.setTestPaid(false);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        for (MainActivity game : games) if (GameHost.surface(game) != null) GameHost.hideSurface(GameHost.surface(game));
    }

    /** Starts the game as run.sh does, up to the device messages that follow the engine's init. */
    MainActivity start() throws Exception {
        // One game activity per process, which its onDestroy ends: each start is a new process,
        // with MainActivity's statics (the running game, the audio manager) not yet set.
        for (String name : new String[] {"mActivity", "audioMgr"}) {
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and the pay managers, which the SDK's init makes once a process
        for (Class<?> manager : new Class<?>[] {PayManager.class, GooglePayManager.class, OneStorePay.class, SamsungPayManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
        Files.write(LOG, new byte[0]);
        MainActivity game = GameHost.start();
        games.add(game);
        return game;
    }

    MainActivity play() throws Exception {
        MainActivity game = start();
        assertTrue("SDK init success", GameHost.until(() -> GameHost.surface(game) != null));
        GameHost.showSurface(GameHost.surface(game), 1280, 720);
        engineGets("nativeGameMessage {\"TelecomOper\"");
        return game;
    }

    /** The engine's message to the game, as jniPlatformMessage gets it. */
    static String message(String key, String value) {
        return "{\"key\":\"" + key + "\",\"value\":" + JSONObject.quote(value) + "}";
    }

    static List<String> engine() {
        try {
            return Files.readAllLines(LOG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until the engine got a line that starts so, then returns what it got. */
    static List<String> engineGets(String line) throws InterruptedException {
        boolean got = GameHost.until(() -> engine().stream().anyMatch(l -> l.startsWith(line)));
        List<String> lines = engine();
        lines.removeIf(l -> l.equals("nativeActivite"));
        assertTrue("no " + line + " in " + lines, got);
        return lines;
    }
}
