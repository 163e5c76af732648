/*
 * Runs the pay jobs of each web and provider channel end to end: loggedIn(channel) starts that
 * channel's game with a guest, pay(product) calls ULUManager.pay, and result() and order(...) read
 * what the game's listener got and the order's state. BackendServer decides the outcome:
 * setPaying(true) makes it pay, proxyError(path) answers one path with a proxy's error page, and
 * stop() leaves it unreachable. Pay pages open in ThirdPayWebviewActivity and are loaded or closed
 * with GameHost.page and GameHost.back. Product-list tests compare the server's prices per channel
 * and check failures reach the listener.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.os.Message;

import com.mitetor.ULUManager;
import com.mitetor.ULUPaymentManager;
import com.mitetor.razerpay.RazerPayManager;
import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.unipinpay.UniPinPay;
import com.mitetor.utils.AutoAddUtils;
import com.mitetor.utils.HttpUtils;
import com.ulugame.sgdtshmt.google.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.BackendServer;
import tw.com.mycard.paymentsdk.MyCardPayActivity;

/**
 * The pay jobs of MyCard, P99, GASH, the web channels and the chooser, each from the start of that
 * channel's game with a guest logged in, through ULUManager.pay as the game calls it.
 */
public class PayJobsTest extends PayTest {
    /** The pay page that the pay opened, loaded by the player (GameHost.page). */
    static void page() throws Exception {
        // Fails the test when no pay page comes up, rather than loading a page that is not there.
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        GameHost.page();
    }

    @Test
    public void job4MyCardPaysWhenTheProviderAndItsCheckAtTheServerSaySo() throws Exception {
        loggedIn(6);
        pay("gem_60");
        String failed = result();
        // setUp resets MyCardPayActivity to unpaid, so the first pay fails at the provider and the
        // order is still CREATED.
        assertTrue(failed, failed.contains("myCard pay fail"));
        order(failed, "CREATED");

        // Both must say paid: the provider's activity and the server's check.
        MyCardPayActivity.setTestPaid(true);
        BackendServer.setPaying(true);
        pay("gem_60");
        order(result(), "PAID");
    }

    @Test
    public void job4P99ChecksTheOrderAtTheServerWhenItsPayPageCloses() throws Exception {
        loggedIn(7);
        pay("gem_60");
        page();
        // Closing the pay page is what makes the game ask the server; without setPaying its answer
        // is FAILED.
        GameHost.back();
        order(result(), "FAILED");

        BackendServer.setPaying(true);
        pay("gem_60");
        page();
        GameHost.back();
        order(result(), "PAID");
    }

    @Test
    public void job4GashAsksTheServerWhichPaysOnlyWhatTheProviderPaid() throws Exception {
        loggedIn(8);
        pay("gem_330");
        order(result(), "FAILED");

        BackendServer.setPaying(true);
        pay("gem_330");
        order(result(), "PAID");
    }

    /** A web channel's pay: its page on the server says failed, and paid once a test made the providers pay. */
    void webPay(int channel) throws Exception {
        loggedIn(channel);
        pay("gem_60");
        page();
        String failed = result();
        // The server's page reports failure while the providers are not paying; the result ends
        // with ": Pay Failed".
        assertTrue(failed, failed.endsWith(": Pay Failed"));
        order(failed, "FAILED");
        // The failed page is closed before the second pay opens a new one.
        GameHost.back();

        BackendServer.setPaying(true);
        pay("gem_60");
        page();
        order(result(), "PAID");
    }

    /** The pay fails when the reply at each path in turn is a proxy's error page. */
    void failsAtEach(String... paths) throws Exception {
        for (String path : paths) {
            // Each pass breaks only this path, so the earlier steps of the flow still succeed.
            BackendServer.proxyError(path);
            pay("gem_60");
            // P99's pay request is sent only once its page closes, so the page is loaded and
            // closed first.
            if (path.equals(HttpUtils.p99PayPath)) {
                page();
                GameHost.back();
            }
            String failed = result();
            assertTrue(path + " " + failed, failed.startsWith("failed "));
        }
    }

    @Test
    public void aReplyThatIsNotJsonFailsTheMyCardGashAndP99PayAtEachStep() throws Exception {
        loggedIn(6);
        // Without a paid provider the flow would stop before the confirm request at myCardPayPath.
        MyCardPayActivity.setTestPaid(true); // on to the confirm
        failsAtEach(HttpUtils.myCardAuthCodePath, HttpUtils.myCardPayPath);
        // Logging in again switches the game to the next channel for the next set of paths.
        loggedIn(8);
        failsAtEach(HttpUtils.productListV2Path, HttpUtils.gashAuthCodePath, HttpUtils.gashPayPath);
        loggedIn(7);
        failsAtEach(HttpUtils.productListV2Path, HttpUtils.p99PayUrlPath, HttpUtils.p99PayPath);
    }

    @Test
    public void job5UniPinPaysOnTheServersPayPage() throws Exception {
        webPay(12);
    }

    @Test
    public void job5RazerPaysOnTheServersPayPage() throws Exception {
        webPay(13);
    }

    @Test
    public void job5GamesBerryPaysOnTheServersPayPage() throws Exception {
        webPay(15);
    }

    @Test
    public void job5CodasPageIsOnItsOwnHostAndItsTitleDecides() throws Exception {
        loggedIn(10);
        pay("gem_60");
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        // Coda's page is not on the server: the URL must be Coda's sandbox host with a txn_id
        // starting CD.
        assertTrue(GameHost.webView().getUrl(), GameHost.webView().getUrl()
                .matches("https://sandbox\\.codapayments\\.com/airtime/begin\\?type=3&txn_id=CD\\w+&browser_type=mobile-web"));
        // The page title decides the result: ULUPayFail reports failure.
        GameHost.page("ULUPayFail");
        String failed = result();
        assertTrue(failed, failed.endsWith(": Pay Failed"));
        GameHost.back();

        pay("gem_60");
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        GameHost.page("ULUPaySuc");
        // ULUPaySuc yields a success result, yet the order stays CREATED.
        order(result(), "CREATED"); // Coda has not told the server
    }

    @Test
    public void job6TheChooserShowsTheServersChannelsAndPaysThroughTheOneTapped() throws Exception {
        loggedIn(14);
        pay("gem_60");
        // The screen must end with the close button followed by eight pay icons, one per listed
        // channel.
        String chooser = "taps: iv_pay_close" + " pay_icon".repeat(8); // channels.json: 0 6 7 8 10 12 13 15
        assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().endsWith(chooser)));
        GameHost.tap("iv_pay_close", 0);
        assertTrue(GameHost.screen(), GameHost.until(() -> !GameHost.screen().contains("pay_icon")));

        BackendServer.setPaying(true);
        pay("gem_60");
        assertTrue(GameHost.until(() -> GameHost.screen().endsWith(chooser)));
        // The index counts from zero, so 6 picks the seventh listed channel, 13.
        GameHost.tap("pay_icon", 6); // Razer's page, whose result reaches Razer's manager
        page();
        order(result(), "PAID");
        GameHost.back();

        // With one channel set directly on ULUManager, pay goes straight to that channel's page.
        ULUManager.getInstance().payChannels = new Integer[] {15}; // one channel listed: no chooser
        pay("gem_60");
        page();
        order(result(), "PAID");
    }

    @Test
    public void job5AnIntentLinkOnThePayPageGoesToItsApp() throws Exception {
        loggedIn(12);
        pay("gem_60");
        page();
        WebView view = GameHost.webView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://pay?id=1#Intent;scheme=gojek;package=com.gojek.app;end"));
        assertTrue(GameHost.until(() -> device.toString().contains("intent: android.intent.action.VIEW gojek://pay?id=1 package=com.gojek.app")));
    }

    @Test
    public void job6TheChoosersIconsKeepTheirHeightInAScrollingParent() throws Exception {
        // A plain Activity is enough to host the chooser's layout group on its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AutoAddUtils group = new AutoAddUtils(host);
        group.addView(new View(host), new ViewGroup.LayoutParams(100, 50));
        // Width is fixed at 300 and height is left unspecified, as a scrolling parent measures it;
        // one 100x50 child must give a height of 50.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(50, group.getMeasuredHeight());
    }

    @Test
    public void job8TheProductListHasTheServersPricesOfTheChannel() throws Exception {
        // Each row is channel, gem_60 price, gem_330 price, each price as amount, currency and
        // formatted price.
        String[][] prices = {{"6", "30 TWD NT$30.0", "150 TWD NT$150.0"}, {"7", "30 TWD NT$30.0", "150 TWD NT$150.0"},
                {"8", "30 TWD NT$30.0", "150 TWD NT$150.0"}, {"10", "15000 IDR Rp15000.0", "79000 IDR Rp79000.0"},
                {"12", "15000 IDR Rp15000.0", "79000 IDR Rp79000.0"}, {"13", "4.5 MYR RM4.5", "22.9 MYR RM22.9"},
                {"15", "4.5 MYR RM4.5", "22.9 MYR RM22.9"}};
        for (String[] channel : prices) {
            channel(Integer.parseInt(channel[0]));
            play();
            productList("gem_60", "gem_330");
            // For channel 6 the expected result is "products gem_60 30 TWD NT$30.0 gem_330 150 TWD
            // NT$150.0".
            assertEquals(channel[0], "products gem_60 " + channel[1] + " gem_330 " + channel[2], result());
        }
    }

    @Test
    public void aProductListThatIsNotJsonLacksAPriceOrGetsNoReplyFails() throws Exception {
        channel(6);
        // Every product-list failure must end in the game's ulu_no_network text.
        String failed = "products failed: " + play().getString(R.string.ulu_no_network);
        BackendServer.proxyError(HttpUtils.productListV2Path);
        productList("gem_60");
        assertEquals(failed, result());
        // A reply with a success code whose product has no price is handed to
        // handleProductResponse directly.
        Message noPrice = Message.obtain();
        noPrice.obj = "{\"code\":0,\"data\":[{\"productCode\":\"gem_60\",\"currency\":\"TWD\"}]}";
        ULUPaymentManager.getInstance().handleProductResponse(noPrice);
        assertEquals(failed, result());
        // With the server stopped the request gets no reply at all.
        BackendServer.stop();
        productList("gem_60");
        assertEquals(failed, result());
    }

    @Test
    public void refusedAPayPageOutsideItsAreaAndAnUnknownProduct() throws Exception {
        MainActivity game = loggedIn(13);
        pay("month_card"); // Razer has no price for it: its pay page is refused with 40307
        assertTrue(GameHost.until(() -> GameHost.newToasts().contains("This payment method is not available in this area")));
        // The refused page gives the player a toast and the listener nothing, and the order stays
        // CREATED.
        assertTrue(noResult());
        assertEquals("CREATED", BackendServer.orderState("OD00000001"));

        pay("no_such_gem");
        String refused = result();
        // The refusal's own message reaches the listener.
        assertTrue(refused, refused.endsWith(": " + game.getString(R.string.ulu_no_network))); // the refusal's message
    }

    @Test
    public void aWebChannelsProductListWithNoReplyOrOneNotJsonFailsToItsListener() throws Exception {
        // Each web channel is checked for a broken reply and for no reply.
        for (int channel : new int[] {10, 12, 13, 15}) {
            channel(channel);
            String failed = "products failed: " + play().getString(R.string.ulu_no_network);
            BackendServer.proxyError(HttpUtils.productListV2Path);
            productList("gem_60");
            assertEquals(channel + "", failed, result());
            BackendServer.stop();
            productList("gem_60");
            assertEquals(channel + "", failed, result());
            // The server is started again, since the next channel's play() needs it.
            BackendServer.start(BackendServer.DEFAULT_PORT);
        }
    }

    @Test
    public void aWebPayFailsWhenItsOrderOrPayPageReplyIsNotJsonOrNone() throws Exception {
        // Each step is a channel and the path broken for it; channel 15 appears twice for its two
        // requests.
        String[][] steps = {{"10", HttpUtils.codaPayTxnIdPath}, {"12", HttpUtils.uniPinUrlPath}, {"13", HttpUtils.paymentUrlPath},
                {"15", HttpUtils.gamesBerryPayUrlPath}, {"15", HttpUtils.applyByUnitePath}};
        String failed = null;
        for (String[] step : steps) {
            failed = ": " + loggedIn(Integer.parseInt(step[0])).getString(R.string.ulu_no_network);
            BackendServer.proxyError(step[1]);
            pay("gem_60");
            assertTrue(step[1], result().endsWith(failed));
        }
        // onPostExecute(null) acts as a request that got no reply; failed still holds the last
        // step's text, the same string resource for every channel.
        new com.mitetor.unipinpay.PayRequestTask(UniPinPay.getInstance()).onPostExecute(null); // no reply at all
        assertTrue(result().endsWith(failed));
        new com.mitetor.razerpay.PayRequestTask(RazerPayManager.getInstance()).onPostExecute(null);
        assertTrue(result().endsWith(failed));
    }
}
