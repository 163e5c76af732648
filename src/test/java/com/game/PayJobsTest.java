package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.ULUManager;
import com.mitetor.ui.ThirdPayWebviewActivity;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.ulugame.sgdtshmt.google.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;
import tw.com.mycard.paymentsdk.MyCardPayActivity;

/**
 * The pay jobs of MyCard, P99, GASH, the web channels and the chooser, each from the start of that
 * channel's game with a guest logged in, through ULUManager.pay as the game calls it.
 */
public class PayJobsTest extends GameTest {
    private String paid; // what the pay listener heard: "paid <order>" or "failed <order>: <message>"

    /** The pay channel of the next start: the manifest's channel_id. */
    static void channel(int channel) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("channel_id", channel);
    }

    /** The game of that pay channel, with a guest logged in. */
    MainActivity game(int channel) throws Exception {
        channel(channel);
        MainActivity game = play();
        game.jniPlatformMessage(message("OpenLogin", ""));
        for (String id : new String[] {"ll_guest", "tv_prompt_continue"}) {
            assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().contains(id)));
            GameHost.tap(id, 0);
        }
        engineGets("nativeGameMessage {\"LoginResponse\":\"true\"}");
        return game;
    }

    /** Pays for the product as the game does; the listener's answer is read by result(). */
    void pay(MainActivity game, String product) {
        paid = null;
        ULUOrder order = new ULUOrder();
        order.setUluProductId(product);
        order.setExtraData("G1");
        ULURole role = new ULURole();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("1");
        role.setServerName("S1");
        game.runOnUiThread(() -> ULUManager.getInstance().pay(order, role, new ULUPayListenter() {
            @Override
            public void onPaySuccess(String orderId, String extraData) {
                paid = "paid " + orderId;
            }

            @Override
            public void onPayFail(String orderId, String message, String extraData) {
                paid = "failed " + orderId + ": " + message;
            }
        }));
    }

    /** The pay page that the pay opened, loaded by the player (GameHost.page). */
    static void page() throws Exception {
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        GameHost.page();
    }

    String result() throws Exception {
        assertTrue("no pay result", GameHost.until(() -> paid != null));
        return paid;
    }

    /** The order of a result, checked to be in that state at the server. */
    static void order(String result, String state) {
        assertEquals(result, state, BackendServer.orderState(result.replaceAll("^\\w+ (\\w+).*", "$1")));
    }

    @Test
    public void job4MyCardPaysWhenTheProviderAndItsCheckAtTheServerSaySo() throws Exception {
        MainActivity game = game(6);
        pay(game, "gem_60");
        String failed = result();
        assertTrue(failed, failed.contains("myCard pay fail"));
        order(failed, "CREATED");

        MyCardPayActivity.setTestPaid(true);
        BackendServer.setPaying(true);
        pay(game, "gem_60");
        order(result(), "PAID");
    }

    @Test
    public void job4P99ChecksTheOrderAtTheServerWhenItsPayPageCloses() throws Exception {
        MainActivity game = game(7);
        pay(game, "gem_60");
        page();
        GameHost.back();
        order(result(), "FAILED");

        BackendServer.setPaying(true);
        pay(game, "gem_60");
        page();
        GameHost.back();
        order(result(), "PAID");
    }

    @Test
    public void job4GashAsksTheServerWhichPaysOnlyWhatTheProviderPaid() throws Exception {
        MainActivity game = game(8);
        pay(game, "gem_330");
        order(result(), "FAILED");

        BackendServer.setPaying(true);
        pay(game, "gem_330");
        order(result(), "PAID");
    }

    /** A web channel's pay: its page on the server says failed, and paid once a test made the providers pay. */
    void webPay(int channel) throws Exception {
        MainActivity game = game(channel);
        pay(game, "gem_60");
        page();
        String failed = result();
        assertTrue(failed, failed.endsWith(": Pay Failed"));
        order(failed, "FAILED");
        GameHost.back();

        BackendServer.setPaying(true);
        pay(game, "gem_60");
        page();
        order(result(), "PAID");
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
        MainActivity game = game(10);
        pay(game, "gem_60");
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        assertTrue(GameHost.webView().getUrl(), GameHost.webView().getUrl()
                .matches("https://sandbox\\.codapayments\\.com/airtime/begin\\?type=3&txn_id=CD\\w+&browser_type=mobile-web"));
        GameHost.page("ULUPayFail");
        assertTrue(result(), result().endsWith(": Pay Failed"));
        GameHost.back();

        pay(game, "gem_60");
        assertTrue(GameHost.until(() -> GameHost.top() instanceof ThirdPayWebviewActivity));
        GameHost.page("ULUPaySuc");
        order(result(), "CREATED"); // Coda has not told the server
    }

    @Test
    public void job6TheChooserShowsTheServersChannelsAndPaysThroughTheOneTapped() throws Exception {
        MainActivity game = game(14);
        pay(game, "gem_60");
        String chooser = "taps: iv_pay_close" + " pay_icon".repeat(8); // channels.json: 0 6 7 8 10 12 13 15
        assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().endsWith(chooser)));
        GameHost.tap("iv_pay_close", 0);
        assertTrue(GameHost.screen(), GameHost.until(() -> !GameHost.screen().contains("pay_icon")));

        BackendServer.setPaying(true);
        pay(game, "gem_60");
        assertTrue(GameHost.until(() -> GameHost.screen().endsWith(chooser)));
        GameHost.tap("pay_icon", 6); // Razer's page, whose result reaches Razer's manager
        page();
        order(result(), "PAID");
        GameHost.back();

        ULUManager.getInstance().payChannels = new Integer[] {15}; // one channel listed: no chooser
        pay(game, "gem_60");
        page();
        order(result(), "PAID");
    }

    @Test
    public void job8TheProductListHasTheServersPricesOfTheChannel() throws Exception {
        String[][] prices = {{"6", "NT$30.0 TWD", "NT$150.0 TWD"}, {"7", "NT$30.0 TWD", "NT$150.0 TWD"}, {"8", "NT$30.0 TWD", "NT$150.0 TWD"},
                {"10", "Rp15000.0 IDR", "Rp79000.0 IDR"}, {"12", "Rp15000.0 IDR", "Rp79000.0 IDR"}, {"13", "RM4.5 MYR", "RM22.9 MYR"},
                {"15", "RM4.5 MYR", "RM22.9 MYR"}};
        for (String[] channel : prices) {
            channel(Integer.parseInt(channel[0]));
            play();
            List<String> listed = new ArrayList<>();
            ULUManager.getInstance().getProductList(new ArrayList<>(List.of("gem_60", "gem_330")), new ULUGetProductListener() {
                @Override
                public void onQuerySuccess(List<ULUProduct> products) {
                    for (ULUProduct p : products) listed.add(p.getUluProductId() + " " + p.getDisplayPrice() + " " + p.getPayCurrency());
                }

                @Override
                public void onQueryFail(String message) {
                    listed.add(message);
                }
            });
            assertTrue(GameHost.until(() -> !listed.isEmpty()));
            assertEquals(channel[0], List.of("gem_60 " + channel[1], "gem_330 " + channel[2]), listed);
        }
    }

    @Test
    public void refusedAPayPageOutsideItsAreaAndAnUnknownProduct() throws Exception {
        MainActivity game = game(13);
        pay(game, "month_card"); // Razer has no price for it: its pay page is refused with 40307
        assertTrue(GameHost.until(() -> GameHost.newToasts().contains("This payment method is not available in this area")));
        assertEquals(null, paid);
        assertEquals("CREATED", BackendServer.orderState("OD00000001"));

        pay(game, "no_such_gem");
        assertTrue(result(), result().endsWith(": " + game.getString(R.string.ulu_no_network))); // the refusal's message
    }
}
