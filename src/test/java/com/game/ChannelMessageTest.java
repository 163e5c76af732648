/*
 * Feeds engine messages to a started game through jniPlatformMessage and checks the effects: the
 * chosen language in the next start's nativeInit, intents printed for other apps, a web view
 * activity over the game until Back, and the process killed on exit.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.core.WebViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import stubserver.BackendServer;

/** The engine's messages that Channel serves: language, links and pages, the lounge, exit. */
public class ChannelMessageTest extends GameTest {
    private boolean deviceSays(String line) throws InterruptedException {
        // The trailing newline means the printed line must end exactly at the given text, so a
        // line carrying more after it does not match.
        return GameHost.until(() -> device.toString().contains(line + "\n"));
    }

    @Test
    public void theLanguageSetReachesTheEngineAtTheNextStart() throws Exception {
        play().jniPlatformMessage(message("SetLanguage", "ko"));
        // A second start, which is where the language set by the first one must show.
        play();
        List<String> lines = engineGets("nativeInit");
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("nativeInit 1280 720 ") && l.endsWith(" ko")));
    }

    @Test
    public void aLinkGoesToTheBrowserAndAWebViewShowsItsPageUntilBack() throws Exception {
        MainActivity game = play();
        // The URL carries spaces on both sides; the expected intent has them trimmed.
        game.jniPlatformMessage(message("OpenURL", " https://example.com/news "));
        assertTrue(device.toString(), deviceSays("intent: android.intent.action.VIEW https://example.com/news"));
        String page = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/page/community";
        game.jniPlatformMessage(message("OpenWebView", page));
        // WebViewActivity belongs to this app's package, so the device's pass stacks it over the
        // game instead of printing an intent.
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebViewActivity));
        assertEquals(page, GameHost.webView().getUrl());
        GameHost.back();
        assertTrue(GameHost.until(() -> GameHost.top() == game));
    }

    @Test
    @Config(qualifiers = "+ko-rKR")
    public void theCommunityOpensTheNaverLoungeInTheBrowserInKorea() throws Exception {
        play().jniPlatformMessage("{\"key\":\"OpenCommunitySystem\"}");
        assertTrue(device.toString(), deviceSays("intent: android.intent.action.VIEW https://game.naver.com/lounge/YOUR_NAVER_CAFE_ID"));
    }

    @Test
    public void exitFinishesTheGameAndEndsTheProcess() throws Exception {
        MainActivity game = play();
        game.jniPlatformMessage("{\"key\":\"Exit\"}");
        assertTrue(GameHost.until(() -> ShadowProcess.wasKilled(Process.myPid())));
        assertTrue(game.isFinishing());
    }
}
