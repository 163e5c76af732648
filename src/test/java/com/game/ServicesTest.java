package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import com.mitetor.SdkBase;
import com.mitetor.ULUManager;
import com.mitetor.googlepush.PushTokenManager;
import com.mitetor.googlepush.ULUFirebaseMessagingService;
import com.mitetor.ui.ULUShareActivity;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.uluinterface.ULUShareListener;
import com.mitetor.utils.ConnectionManager;
import com.mitetor.utils.TraceHop;
import com.mitetor.utils.PingTraceUtils;
import com.mitetor.view.FloatButtonManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.BackendServer;

/** The SDK's pages and services as the game reaches them, against the backend stand-in. */
public class ServicesTest extends GameTest {
    /**
     * The role the game sends with its messages; its roleName, serverId, roleId and serverName are
     * read back from the page's user info and from the logged events.
     */
    private static final String ROLE = "{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"roleVipLevel\":\"3\",\"serverId\":\"7\",\"serverName\":\"S7\"}";
    private MainActivity game;

    /**
     * Every message goes to the activity of the current test, so game must be set by play() before
     * the first call.
     */
    private void send(String key, String value) throws Exception {
        game.jniPlatformMessage(message(key, value));
    }

    /**
     * Waits until the text shows anywhere in the device record, which accumulates until
     * device.reset().
     */
    private boolean seen(String text) throws InterruptedException {
        return GameHost.until(() -> device.toString().contains(text));
    }

    /**
     * Log lines with no message are skipped, so a null msg cannot throw inside the wait.
     */
    private static boolean logged(String tag, String text) throws InterruptedException {
        return GameHost.until(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg != null && l.msg.contains(text)));
    }

    /** Records whether the page's JavaScript object was in place when a page (not a script) was loaded. */
    @Implements(WebView.class)
    public static class LoadOrder extends ShadowWebView {
        /**
         * One entry per page load, true when "user" was attached at that moment.
         */
        static final List<Boolean> userAtLoad = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // javascript: URLs are scripts run into a page already loaded, so they are left out
            // and only real page loads are recorded.
            if (!url.startsWith("javascript:")) userAtLoad.add(getJavascriptInterface("user") != null);
            super.loadUrl(url);
        }
    }

    /** The user info the page got last. */
    private JSONObject userInfo() throws Exception {
        assertTrue(device.toString(), seen("page-js: getUserInfo('"));
        // The greedy leading (?s).* lets the match span lines and land on the last getUserInfo
        // call, and the lazy group stops at its first closing "')", leaving just the JSON
        // argument.
        return new JSONObject(device.toString().replaceFirst("(?s).*page-js: getUserInfo\\('(.*?)'\\).*", "$1"));
    }

    @Test
    @Config(shadows = LoadOrder.class)
    public void thePagesGetTheRoleAndTheAccountAndTheirScriptsCallTheSdk() throws Exception {
        game = play();
        send("OpenLogin", "");
        assertTrue(GameHost.until(() -> GameHost.screen().contains("ll_guest")));
        GameHost.tap("ll_guest", 0);
        assertTrue(GameHost.until(() -> GameHost.screen().contains("tv_prompt_continue")));
        GameHost.tap("tv_prompt_continue", 0);
        // The login's extra data, kept as text so the page's uid and token can be matched against
        // it below.
        String account = engineGets("nativeGameMessage {\"LoginExtData\"").toString();

        send("OpenCustomerSystem", ROLE);
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        // A single load, with the interface already present, shows that the SDK attaches "user"
        // before it loads the page and not after.
        assertEquals(List.of(true), LoadOrder.userAtLoad);
        assertTrue(GameHost.screen(), GameHost.screen().contains("texts: Back | Customer service"));
        // Lets the page run its script, which logs the getUserInfo call that userInfo() reads.
        GameHost.page();
        JSONObject user = userInfo();
        assertEquals("Hero", user.getString("roleName"));
        assertEquals("7", user.getString("serverId"));
        assertEquals(2, user.getInt("channelId"));
        // The login data holds JSON inside a JSON string, so its quotes arrive escaped as \" in
        // the engine line; this ties the page's uid and token to the guest just logged in.
        assertTrue(account, account.contains("\\\"userId\\\":\\\"" + user.getString("uid") + "\\\",\\\"token\\\":\\\"" + user.getString("token") + "\\\""));
        // No push token has arrived in this test, so the page gets an empty one.
        assertEquals("", user.getString("firebase_token"));

        // A page the user opened from it: Back goes back to the first, then leaves.
        GameHost.webView().loadUrl("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/page/community/faq");
        GameHost.until(() -> true);
        GameHost.tap("iv_back", 0);
        GameHost.until(() -> true);
        // The first Back returns to the page the view opened with; the SDK activity is still on
        // top.
        assertTrue(GameHost.top() instanceof WebviewActivity);
        GameHost.tap("iv_back", 0);
        assertTrue(GameHost.until(() -> GameHost.top() == game));

        // The user center: the account's login type and kinds; its script signs in and logs out.
        device.reset();
        send("OpenUserSystem", ROLE);
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        GameHost.page();
        user = userInfo();
        assertEquals(1, user.getInt("loginType"));
        assertEquals(4, user.getJSONArray("enableLoginList").length());
        GameHost.js("user", "googleClick", null); // no Play services: the sign-in fails
        assertTrue(logged("CDH", "==googleClick  onLoginFail"));
        GameHost.js("user", "logout", null);
        engineGets("nativeGameMessage {\"Logout\":\"true\"}");
        assertTrue(GameHost.until(() -> GameHost.top() == game));
    }

    @Test
    public void theServicePageGivesAnotherHostNoUserInfoAndStaysOnALinkNoAppOpens() throws Exception {
        game = play();
        send("OpenCustomerSystem", ROLE);
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        WebView view = GameHost.webView();
        // A finished page on another host must get no user info: the assertion below checks that
        // the last load was not a javascript: injection.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://other.invalid/?back=http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/page/community");
        assertFalse(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        // With activity checking on, starting an activity that no app resolves throws, as on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: no app, no start
        // The scheme that nothing handles is still taken over (true), so the view does not try to
        // load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuchapp://open/page"));
        // Checking is turned back off so that later starts in this test run are not affected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(GameHost.top() instanceof WebviewActivity);
    }

    /**
     * Opens the share dialog, taps the entry at index pick and waits for the game to be back on
     * top. It returns the dialog's screen text at index 0, followed by whatever the listener
     * reported.
     */
    private List<String> share(int pick) throws Exception {
        // Synchronized because the listener may add its answer from a thread other than the
        // test's.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        send("OpenShare", "{\"shareText\":\"Come and play\"}");
        assertTrue(GameHost.until(() -> GameHost.screen().contains("ULUShareActivity > dialog")));
        // The screen is captured before the tap, since the dialog is gone once the game is back on
        // top.
        List<String> screen = List.of(GameHost.screen());
        // The listener is set only once the dialog is showing, before the tap that can make it
        // report.
        ULUShareActivity.setULUShareListener(new ULUShareListener() {
            public void onShareSuccess() { got.add("success"); }
            public void onShareFailed(String error) { got.add("failed " + error); }
            public void onShareCancel() { got.add("cancel"); }
        });
        GameHost.tap("text1", pick);
        assertTrue(GameHost.until(() -> GameHost.top() == game));
        // Inserted at the front so that callers read the targets at index 0 and the listener's
        // answers from index 1 on.
        got.add(0, screen.get(0));
        return got;
    }

    @Test
    public void aShareOffersTheInstalledTargetsAndHandsTheScreenshotToThePickedOne() throws Exception {
        game = play();
        for (String app : new String[]{"com.kakao.talk", "com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        // Index 3 is the fourth entry of the list checked below, which is the package that the
        // SEND intent must name.
        List<String> got = share(3);
        assertTrue(device.toString(), device.toString().contains("permission: android.permission.WRITE_EXTERNAL_STORAGE granted"));
        assertTrue(got.get(0), got.get(0).contains("texts: KakaoTalk | Facebook | Twitter | Instagram | Cancel"));
        // (?s) lets the match span the whole record; the group keeps the rest of the SEND intent's
        // line only.
        String sent = device.toString().replaceFirst("(?s).*intent: (android.intent.action.SEND [^\n]*).*", "$1");
        assertTrue(sent, sent.startsWith("android.intent.action.SEND package=com.instagram.android android.intent.extra.STREAM=file:///"));
        assertTrue(sent, new File(sent.replaceFirst(".*STREAM=file://", "")).length() > 0);

        // KakaoTalk: the screenshot's upload fails (no Kakao server here), and the listener hears it.
        List<String> kakao = share(0);
        // The upload answers after the dialog has closed, so the test waits for a second entry
        // before reading it.
        assertTrue(GameHost.until(() -> kakao.size() > 1));
        assertEquals("failed Image upload failed", kakao.get(1));
    }

    @Test
    public void withNoTargetInstalledOnlyTwitterIsOfferedAndItsComposerGetsTheText() throws Exception {
        game = play();
        List<String> got = share(0);
        // With none of the packages installed, the list holds only one target and Cancel, so index
        // 0 picks that target.
        assertTrue(got.get(0), got.get(0).contains("texts: Twitter | Cancel"));
        // The share text reaches the intent's URL with its spaces encoded as %20.
        assertTrue(device.toString(), seen("intent: android.intent.action.VIEW https://twitter.com/intent/tweet?text=Come%20and%20play"));
    }

    @Test
    public void finishActivityClosesTheShareAlone() throws Exception {
        game = play();
        send("OpenShare", "{\"shareText\":\"Come and play\"}");
        assertTrue(GameHost.until(() -> GameHost.screen().contains("ULUShareActivity > dialog")));
        ((ULUShareActivity) GameHost.top()).finishActivity();
        assertTrue(GameHost.until(() -> GameHost.top() == game));
    }

    @Test
    public void anAppReviewAsksPlayForItAndWithoutPlayLogsTheFailure() throws Exception {
        game = play();
        send("OpenAppReview", "");
        assertTrue(logged("PlayCore", "requestInAppReview (com.ulugame.sgdtshmt.google)"));
        // Play services are absent, so the review request is logged and its bind failure reaches
        // the error log.
        assertTrue(logged("review error==", "Failed to bind to the service."));
    }

    @Test
    public void gameEventsReachTheEventLogAndThinkingDataButTheDroppedNamesDoNot() throws Exception {
        game = play();
        JSONObject event = new JSONObject(ROLE).put("eventType", "Platform3").put("eventName", "create_character");
        // The object is serialized at each send, so the first send carries create_character even
        // though the next line changes eventName in the same object.
        send("SyncChannelInfo", event.toString());
        send("SyncChannelInfo", event.put("eventName", "SDKLoginSuccess").toString());
        // Waits for the first event at the backend; because SDKLoginSuccess was sent after it, its
        // absence is checked once the backend already holds create_character.
        assertTrue(GameHost.until(() -> BackendServer.events().stream().anyMatch(e -> e.optString("eventName").equals("create_character"))));
        JSONObject logged = null;
        for (JSONObject e : BackendServer.events()) {
            if (e.optString("eventName").equals("create_character")) logged = e;
            assertFalse(e.optString("eventName").equals("SDKLoginSuccess"));
        }
        assertEquals("1001", logged.getString("roleId"));
        assertEquals("S7", logged.getString("serverName"));

        JSONObject td = new JSONObject().put("eventType", "Platform7").put("eventName", "role_login").put("roleId", "1001").put("userId", "u1");
        // Key slots 1 to 10, where only slot 1 has a name ("level") and the rest are empty, so
        // only eventvalue1 should become a property.
        for (int i = 1; i <= 10; i++) td.put("eventkey" + i, i == 1 ? "level" : "");
        send("SyncChannelInfo", td.put("eventvalue1", "12").toString());
        // The event's roleId is expected as the account id.
        assertTrue(logged("ThinkingAnalyticsSDK", "\"#event_name\":\"role_login\",\"#account_id\":\"1001\""));
        assertTrue(logged("ThinkingAnalyticsSDK", "\"level\":\"12\""));
    }

    @Test
    public void theBannersShowInADialogAndATapOpensTheirTarget() throws Exception {
        game = play();
        ULUManager.getInstance().getBanner(game);
        // Two banners are expected under one dialog with a Close text.
        assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().contains("MainActivity > dialog\n  texts: Close | Welcome | Notice")));
        List<ImageView> images = new ArrayList<>();
        for (View v : GameHost.views(GameHost.window())) if (v instanceof ImageView) images.add((ImageView) v);
        // The first image must have loaded its picture before any tap.
        assertTrue(GameHost.until(() -> images.get(0).getDrawable() != null));
        // Tapping a banner with no target must not leave the dialog; if it did, the wait below
        // could pass on the wrong page.
        images.get(1).performClick();  // no target
        images.get(0).performClick();
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));
        // The first banner's target opens in the SDK's web view.
        assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/page/event", GameHost.webView().getUrl());
        assertTrue(GameHost.screen(), GameHost.screen().contains("Welcome"));
    }

    @Test
    public void anEmptyBannerListFinishesTheActivity() throws Exception {
        game = play();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Status 200 but no records: the host activity is expected to finish rather than show an
        // empty dialog.
        new BannerLoadTask(ULUManager.getInstance(), host).onPostExecute("{\"status\":200,\"data\":{\"httpUrl\":\"\",\"records\":[]}}");
        assertTrue(host.isFinishing());
    }

    /**
     * Down and event times are the same instant; recycle returns the event to the pool once it is
     * dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void theFloatButtonSnapsToAnEdgeOpensItsMenuAndTurnsHalfWhenIdle() throws Exception {
        game = play();
        ULUManager.getInstance().showFloadView();
        FloatButtonManager button = FloatButtonManager.getInstance();
        assertEquals(View.VISIBLE, button.hideIcon.getVisibility());
        assertEquals(game.getWindow().getAttributes().token, ((android.view.WindowManager.LayoutParams) button.hideIcon.getLayoutParams()).token);

        // A drag from x 1000 to x 300 that is released there is expected to snap the button to the
        // left edge, x 0.
        touch(button.hideIcon, MotionEvent.ACTION_DOWN, 1000, 300);
        touch(button.hideIcon, MotionEvent.ACTION_MOVE, 300, 200);
        touch(button.hideIcon, MotionEvent.ACTION_UP, 300, 200);
        assertEquals(0, button.layoutParams.x);
        assertEquals(View.VISIBLE, button.hideIcon.getVisibility());

        // A press and release 5 px apart count as a tap, which opens the left-side menu (the
        // button sits on the left) and hides the icon.
        touch(button.hideIcon, MotionEvent.ACTION_DOWN, 300, 200);
        touch(button.hideIcon, MotionEvent.ACTION_UP, 305, 200);
        assertEquals(View.VISIBLE, button.leftFloatView.getVisibility());
        assertEquals(View.GONE, button.hideIcon.getVisibility());
        button.leftFloatIcon.performClick();
        assertEquals(View.GONE, button.leftFloatView.getVisibility());

        // After 5 s idle on the main looper the button is expected to turn into the half icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, button.hideIcon.getVisibility());
        assertEquals(View.VISIBLE, button.leftHalfIcon.getVisibility());

        ULUManager.getInstance().closeFloadView();
        assertEquals(View.GONE, button.leftHalfIcon.getVisibility());
        // The manager is a singleton, so detaching it keeps its views out of the next test.
        button.detach();
    }

    @Test
    public void theFloatButtonShowsAgainAfterADetachWhileShown() throws Exception {
        game = play();
        ULUManager.getInstance().showFloadView();
        FloatButtonManager button = FloatButtonManager.getInstance();
        // Detaching while the button is shown must not stop the next showFloadView from making it
        // visible again.
        button.detach();
        ULUManager.getInstance().showFloadView();
        assertEquals(View.VISIBLE, button.hideIcon.getVisibility());
        button.detach();
    }

    @Test
    public void aCustomerServiceMessageReachesItsListenerAndANewTokenGoesToThePage() throws Exception {
        game = play();
        List<String> heard = new ArrayList<>();
        ULURole role = new ULURole();
        role.setRoleId("1001");
        ULUManager.getInstance().openCustomerService(role, () -> heard.add("new message"));
        assertTrue(GameHost.until(() -> GameHost.top() instanceof WebviewActivity));

        // A service built and created by Robolectric; its callbacks are invoked directly, with no
        // push channel involved.
        ULUFirebaseMessagingService service = Robolectric.buildService(ULUFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");
        // Only a message whose source is "cm" is expected to reach the customer-service listener.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("source", "other").build());
        assertTrue(heard.isEmpty());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("source", "cm").build());
        assertEquals(List.of("new message"), heard);

        GameHost.page();
        // The token from onNewToken reaches the page's user info when the page next runs its
        // script.
        assertTrue(device.toString(), seen("\"firebase_token\":\"push-token-1\""));
        // The token lives on a singleton; clearing it keeps other tests' empty firebase_token
        // assertion true.
        PushTokenManager.getInstance().token = "";
    }

    @Test
    public void anUncaughtExceptionIsToastedInATestBuildAndThenHandedToTheDefaultHandler() throws Exception {
        game = play();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced so that the handed-on exception is collected and does
        // not end the test run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(game);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("the engine failed");
            });
            crashing.start();
            crashing.join();
            assertTrue(GameHost.until(() -> GameHost.newToasts().contains("the engine failed")));
            // Exactly one hand-on after the toast shows that the crash handler passes the
            // exception to the previous default handler.
            assertEquals(1, handedOn.size()); // which ends the process
        } finally {
            // Restored even when an assertion fails, so that later tests keep the original
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aSharedContentUriWithNoRowOrNoDataColumnHasNoFile() {
        // The first cursor has a _data column but no row; the second has a row but no _data
        // column, like a file provider's answer.
        List<MatrixCursor> cursors = List.of(new MatrixCursor(new String[] {"_data"}), new MatrixCursor(new String[] {"_display_name"}));
        cursors.get(1).addRow(new Object[] {"shot.png"}); // a file provider's
        ShadowContentResolver.registerProviderInternal("shots", new ContentProvider() {
            int queries;
            public boolean onCreate() { return true; }
            // Each query takes the next cursor, so the two calls below get one each; a second
            // query within one call would have no cursor to take.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursors.get(queries++); }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertNull(SdkBase.uriToFile(Uri.parse("content://shots/1"), RuntimeEnvironment.getApplication()));
        assertNull(SdkBase.uriToFile(Uri.parse("content://shots/1"), RuntimeEnvironment.getApplication()));
        // The cursor with no data column must still have been closed by the lookup.
        assertTrue(cursors.get(1).isClosed());
    }

    @Test
    public void theInitProbesReportThatPingFailsAndStopWhenTheGameEnds() throws Exception {
        game = play();
        // One probe is expected to be running right after start.
        assertEquals(1, ConnectionManager.getInstance().probes.size());
        assertTrue(GameHost.until(() -> {
            List<?> hops = PingTraceUtils.getInstance().getResults();
            // Waits until the last hop reported is the ping failure.
            return !hops.isEmpty() && "ping failed".equals(((TraceHop) hops.get(hops.size() - 1)).getAddress());
        }));
        // The game's onDestroy hands on to this (and then ends the process).
        ULUManager.getInstance().ULUOnDestory(game);
        // Ending the game must stop and drop every probe.
        assertTrue(ConnectionManager.getInstance().probes.isEmpty());
    }
}
