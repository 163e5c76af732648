package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.mitetor.BannerLoadTask;
import com.mitetor.Bean.ULURole;
import com.mitetor.CrashHandler;
import com.mitetor.ULUManager;
import com.mitetor.googlepush.PushTokenManager;
import com.mitetor.googlepush.ULUFirebaseMessagingService;
import com.mitetor.ui.ULUShareActivity;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.uluinterface.ULUShareListener;
import com.mitetor.utils.ConnectionManager;
import com.mitetor.utils.LabeledValue;
import com.mitetor.utils.PingTraceUtils;
import com.mitetor.view.FloatButtonManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.BackendServer;

/** The SDK's pages and services as the game reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final String ROLE = "{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"roleVipLevel\":\"3\",\"serverId\":\"7\",\"serverName\":\"S7\"}";
    private final ByteArrayOutputStream device = new ByteArrayOutputStream();
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        Field running = MainActivity.class.getDeclaredField("mActivity");
        running.setAccessible(true);
        running.set(null, null);
        GameHost.out = new PrintStream(device, true);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        if (game != null && GameHost.surface(game) != null) GameHost.hideSurface(GameHost.surface(game));
    }

    private void startGame() throws Exception {
        game = GameHost.start();
        assertTrue("SDK init success", GameHost.until(() -> GameHost.surface(game) != null));
        GameHost.showSurface(GameHost.surface(game), 1280, 720);
    }

    private void send(String key, String value) throws Exception {
        game.jniPlatformMessage(new JSONObject().put("key", key).put("value", value).toString());
    }

    private boolean seen(String text) throws InterruptedException {
        return GameHost.until(() -> device.toString().contains(text));
    }

    private static boolean logged(String tag, String text) throws InterruptedException {
        return GameHost.until(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg != null && l.msg.contains(text)));
    }

    /** Records whether the page's JavaScript object was in place when a page (not a script) was loaded. */
    @Implements(WebView.class)
    public static class LoadOrder extends ShadowWebView {
        static final List<Boolean> userAtLoad = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (!url.startsWith("javascript:")) userAtLoad.add(getJavascriptInterface("user") != null);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = LoadOrder.class)
    public void theCustomerServicePageGetsTheRoleAndPushTokenAndBackLeavesIt() throws Exception {
        startGame();
        send("OpenCustomerSystem", ROLE);
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        assertEquals(List.of(true), LoadOrder.userAtLoad);
        assertTrue(GameHost.screen(), GameHost.screen().contains("Customer service"));
        GameHost.page();
        assertTrue(device.toString(), seen("getUserInfo('{\"roleId\":\"1001\",\"roleName\":\"Hero\""));
        String info = device.toString().replaceFirst("(?s).*getUserInfo\\('(.*?)'\\).*", "$1");
        JSONObject user = new JSONObject(info);
        assertEquals("7", user.getString("serverId"));
        assertEquals(2, user.getInt("channelId"));
        assertEquals("", user.getString("firebase_token"));

        // A page the user opened from it: Back goes back to the first, then leaves.
        WebView page = GameHost.webView();
        page.loadUrl("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/page/community/faq");
        GameHost.until(() -> true);
        GameHost.tap("iv_back", 0);
        GameHost.until(() -> true);
        assertTrue(GameHost.top() instanceof WebviewActivity);
        GameHost.tap("iv_back", 0);
        assertTrue(GameHost.until(() -> GameHost.top() == game));
    }

    private List<String> share(int pick) throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        send("OpenShare", "{\"shareText\":\"Come and play\"}");
        assertTrue(GameHost.until(() -> GameHost.screen().contains("ULUShareActivity > dialog")));
        List<String> screen = List.of(GameHost.screen());
        ULUShareActivity.setULUShareListener(new ULUShareListener() {
            public void onShareSuccess() { got.add("success"); }
            public void onShareFailed(String error) { got.add("failed " + error); }
            public void onShareCancel() { got.add("cancel"); }
        });
        GameHost.tap("text1", pick);
        assertTrue(GameHost.until(() -> GameHost.top() == game));
        got.add(0, screen.get(0));
        return got;
    }

    @Test
    public void aShareOffersTheInstalledTargetsAndHandsTheScreenshotToThePickedOne() throws Exception {
        startGame();
        for (String app : new String[]{"com.kakao.talk", "com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        List<String> got = share(3);
        assertTrue(device.toString(), device.toString().contains("permission: android.permission.WRITE_EXTERNAL_STORAGE granted"));
        assertTrue(got.get(0), got.get(0).contains("texts: KakaoTalk | Facebook | Twitter | Instagram | Cancel"));
        String sent = device.toString().replaceFirst("(?s).*intent: (android.intent.action.SEND [^\n]*).*", "$1");
        assertTrue(sent, sent.startsWith("android.intent.action.SEND package=com.instagram.android android.intent.extra.STREAM=file:///"));
        assertTrue(sent, new File(sent.replaceFirst(".*STREAM=file://", "")).length() > 0);

        // KakaoTalk: the screenshot's upload fails (no Kakao server here), and the listener hears it.
        List<String> kakao = share(0);
        assertTrue(GameHost.until(() -> kakao.size() > 1));
        assertEquals("failed Image upload failed", kakao.get(1));
    }

    @Test
    public void withNoTargetInstalledOnlyTwitterIsOfferedAndItsComposerGetsTheText() throws Exception {
        startGame();
        List<String> got = share(0);
        assertTrue(got.get(0), got.get(0).contains("texts: Twitter | Cancel"));
        assertTrue(device.toString(), seen("intent: android.intent.action.VIEW https://twitter.com/intent/tweet?text=Come%20and%20play"));
    }

    @Test
    public void anAppReviewAsksPlayForItAndWithoutPlayLogsTheFailure() throws Exception {
        startGame();
        send("OpenAppReview", "");
        assertTrue(logged("PlayCore", "requestInAppReview (com.ulugame.sgdtshmt.google)"));
        assertTrue(logged("review error==", "Failed to bind to the service."));
    }

    @Test
    public void aCustomerServiceMessageReachesItsListenerAndANewTokenGoesToThePage() throws Exception {
        startGame();
        List<String> heard = new ArrayList<>();
        ULURole role = new ULURole();
        role.setRoleId("1001");
        ULUManager.getInstance().openCustomerService(role, () -> heard.add("new message"));
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));

        ULUFirebaseMessagingService service = Robolectric.buildService(ULUFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("source", "other").build());
        assertTrue(heard.isEmpty());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("source", "cm").build());
        assertEquals(List.of("new message"), heard);

        GameHost.page();
        assertTrue(device.toString(), seen("\"firebase_token\":\"push-token-1\""));
        PushTokenManager.getInstance().token = "";
    }

    @Test
    public void theInitProbesReportThatPingFailsAndStopWhenTheGameEnds() throws Exception {
        startGame();
        assertEquals(1, ConnectionManager.getInstance().probes.size());
        assertTrue(GameHost.until(() -> {
            List<?> hops = PingTraceUtils.getInstance().getResults();
            return !hops.isEmpty() && "ping failed".equals(((LabeledValue) hops.get(hops.size() - 1)).getValue());
        }));
        // The game's onDestroy hands on to this (and then ends the process).
        ULUManager.getInstance().ULUOnDestory(game);
        assertTrue(ConnectionManager.getInstance().probes.isEmpty());
    }
}
