package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mitetor.ULUManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The account jobs, each from the start as a player runs them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final Path LOG = Paths.get(System.getenv("CLIENT_LOG"));
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        Files.write(LOG, new byte[0]);
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // One game activity per process, which its onDestroy ends: each test is a new start.
        Field running = MainActivity.class.getDeclaredField("mActivity");
        running.setAccessible(true);
        running.set(null, null);
        game = GameHost.start();
        assertTrue("SDK init success", GameHost.until(() -> GameHost.surface(game) != null));
        GameHost.showSurface(GameHost.surface(game), 1280, 720);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        if (game != null && GameHost.surface(game) != null) GameHost.hideSurface(GameHost.surface(game));
    }

    static String engine() {
        try {
            return Files.readString(LOG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Waits for the top window to show what; fails with the screen it shows instead. */
    static void shows(String what) throws Exception {
        assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().contains(what)));
    }

    /** Waits for the engine's n-th LoginResponse true; the userId of the LoginExtData before it. */
    static String loggedIn(int n) throws Exception {
        assertTrue(engine(), GameHost.until(() -> count(engine(), "{\"LoginResponse\":\"true\"}") >= n));
        Matcher m = Pattern.compile("\\\\\"userId\\\\\":\\\\\"(\\d+)\\\\\",\\\\\"token\\\\\":\\\\\"\\w{32}").matcher(engine());
        String uid = null;
        while (m.find()) uid = m.group(1);
        return uid;
    }

    @Test
    public void job1ConsentThenTheLoginDialogWithTheInitListsRows() throws Exception {
        game.runOnUiThread(() -> ULUManager.getInstance().login(true)); // the login that asks for consent
        shows("cb_has_read");
        GameHost.tap("btn_commit_protocol", 0); // not ticked: the notice stays
        GameHost.tap("cb_has_read", 0);
        GameHost.tap("tv_protocol_web", 0);
        Intent policy = shadowOf(game).getNextStartedActivityForResult().intent; // its page: WebviewActivity
        assertTrue(policy.getStringExtra("url"), policy.getStringExtra("url").endsWith("/page/policy/policyen.html"));
        GameHost.tap("btn_commit_protocol", 0);
        shows("taps: editUserName editPassword tv_find_password tv_regiest tv_login ll_guest ll_google_login ll_faccebook_login");
    }

    @Test
    public void job2GuestLoginAfterTheBindPromptWhichDontRemindStops() throws Exception {
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        shows("ll_guest");
        GameHost.tap("ll_guest", 0);
        shows("tv_prompt_continue");
        GameHost.tap("iv_check", 0); // don't remind
        GameHost.tap("tv_prompt_continue", 0);
        String first = loggedIn(1);
        assertTrue(engine(), engine().indexOf("LoginExtData") < engine().indexOf("{\"LoginResponse\":\"true\"}"));

        game.jniPlatformMessage("{\"key\":\"Logout\"}");
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        shows("ll_guest");
        GameHost.tap("ll_guest", 0); // no prompt now: a new guest account
        assertTrue(!first.equals(loggedIn(2)));
    }
}
