package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * What the pay tests share: a start of a channel's build with a player logged in, and the game's
 * calls of ULUManager (pay, checkOrder, getProductList) whose listeners' answers result() reads.
 */
public abstract class PayTest extends GameTest {
    private final List<String> results = new ArrayList<>();

    /** The pay channel of the next start: the manifest's channel_id. */
    static void channel(int channel) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("channel_id", channel);
    }

    /** A new start of the channel's build, a guest logged in (auto-login after the first). */
    MainActivity loggedIn(int channel) throws Exception {
        channel(channel);
        MainActivity game = play();
        game.jniPlatformMessage(message("OpenLogin", ""));
        assertTrue(GameHost.until(() -> GameHost.screen().contains("ll_guest") || engine().contains("nativeGameMessage {\"LoginResponse\":\"true\"}")));
        if (GameHost.screen().contains("ll_guest")) guest();
        engineGets("nativeGameMessage {\"LoginResponse\":\"true\"}");
        return game;
    }

    /** The player logs in as a new guest. */
    static void guest() throws Exception {
        for (String id : new String[] {"ll_guest", "tv_prompt_continue"}) {
            assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().contains(id)));
            GameHost.tap(id, 0);
        }
    }

    /** The game pays for the product as Channel.openPay does. */
    void pay(String product) {
        ULUOrder order = new ULUOrder();
        order.setExtraData("G1");
        order.setUluProductId(product);
        ULURole role = new ULURole();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("s1");
        role.setServerName("S1");
        ULUManager.getInstance().pay(order, role, new ULUPayListenter() {
            @Override
            public void onPaySuccess(String orderId, String extraData) {
                results.add("paid " + orderId);
            }

            @Override
            public void onPayFail(String orderId, String message, String extraData) {
                results.add("failed " + orderId + ": " + message);
            }
        });
    }

    void checkOrder() {
        ULUManager.getInstance().checkOrder(new ULUcheckOrderListenter() {
            @Override
            public void onCheckOrderSuccess(boolean hasOrder) {
                results.add("checked " + hasOrder);
            }

            @Override
            public void onCheckOrderFail(String message) {
                results.add("check failed: " + message);
            }
        });
    }

    void productList(String... ids) {
        ULUManager.getInstance().getProductList(new ArrayList<>(List.of(ids)), new ULUGetProductListener() {
            @Override
            public void onQuerySuccess(List<ULUProduct> products) {
                StringBuilder b = new StringBuilder("products");
                for (ULUProduct p : products) b.append(' ').append(p.getUluProductId()).append(' ').append(p.getPayAmount().stripTrailingZeros().toPlainString())
                        .append(' ').append(p.getPayCurrency()).append(' ').append(p.getDisplayPrice());
                results.add(b.toString());
            }

            @Override
            public void onQueryFail(String message) {
                results.add("products failed: " + message);
            }
        });
    }

    /** The listeners' next answer. */
    String result() throws Exception {
        assertTrue("no result", GameHost.until(() -> !results.isEmpty()));
        return results.remove(0);
    }

    /** Whether no answer came. */
    boolean noResult() {
        return results.isEmpty();
    }

    /** The order of a pay's answer, checked to be in that state at the server. */
    static void order(String result, String state) {
        assertEquals(result, state, BackendServer.orderState(result.replaceAll("^\\w+ (\\w+).*", "$1")));
    }
}
