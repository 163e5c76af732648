package stubserver;

import static stubserver.BackendServer.FAILED;
import static stubserver.BackendServer.NOT_AUTHORISED;
import static stubserver.BackendServer.data;
import static stubserver.BackendServer.reply;
import static stubserver.BackendServer.str;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's products (data/products.json, with prices per pay channel) and orders
 * (part of stubs/server). An order is CREATED, then PAID or FAILED; each change is printed. Nothing
 * here pays by itself: test pay (channel 0), the pay providers' status checks (MyCard, GASH) and the
 * web pay pages answer unpaid unless a test called setPaying(true); store purchases are confirmed
 * when their SDK reported them paid.
 * Refusals: 40302 unknown uid, 30100 unknown product or order, wrong amount or pay token, or an
 * order not in the state for the step; 40307 a pay page or token for a product that the order's
 * channel has no price for (its provider takes no payment for it in that area).
 */
class Shop {
    static final int NOT_IN_AREA = 40307;

    static final class Order {
        String id, uid, product, state = "CREATED", payToken = "";
        int channel;
    }

    private final BackendServer server;
    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrder = 1;

    Shop(BackendServer server) {
        this.server = server;
    }

    // {gameId, uluProductIds:[{id}], countryCode, channelId (v2 only)} -> data: [products]
    JSONObject products(JSONObject b) throws Exception {
        JSONArray ids = b.optJSONArray("uluProductIds");
        JSONArray found = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = product(str(ids.optJSONObject(i), "id"));
            if (p != null) {
                found.put(priced(p, b.optInt("channelId")));
            }
        }
        return found.length() == 0 ? reply(FAILED, null) : reply(0, found);
    }

    // applyPath without a channelId is test pay (channel 0): data {orderId, orderStatus}.
    // Otherwise (and applyByUnitePath) data is the new order id.
    JSONObject apply(JSONObject b, boolean unite) throws Exception {
        JSONObject p = product(str(b, "uluProductId"));
        if (!server.accounts.exists(str(b, "uid"))) {
            return reply(NOT_AUTHORISED, null);
        } else if (p == null || !sameAmount(str(b, "payAmount"), priced(p, b.optInt("channelId")).getString("price"))) {
            return reply(FAILED, null);
        }
        Order o = new Order();
        o.id = String.format(Locale.ROOT, "OD%08d", nextOrder++);
        o.uid = str(b, "uid");
        o.product = p.getString("productCode");
        o.channel = b.optInt("channelId");
        state(o, "CREATED");
        if (unite || o.channel != 0) {
            return reply(0, o.id);
        }
        o.state = server.paying ? "PAID" : "FAILED";
        return reply(0, new JSONObject().put("orderId", o.id).put("orderStatus", server.paying ? "SUCCESS" : "FAILED"));
    }

    // Google / OneStore / Samsung purchase of an open order: {orderId, purchaseData, ...}
    JSONObject verify(JSONObject b) throws Exception {
        Order o = open(b);
        if (o == null || str(b, "purchaseData").isEmpty()) {
            return reply(FAILED, null);
        }
        o.state = "PAID";
        return reply(0, null);
    }

    // MyCard auth code, GASH token or Coda txn id for an open order
    JSONObject payToken(JSONObject b, String prefix) throws Exception {
        Order o = open(b);
        if (o == null || !inArea(o)) {
            return reply(o == null ? FAILED : NOT_IN_AREA, null);
        }
        o.payToken = prefix + server.newId(12);
        return reply(0, o.payToken);
    }

    // MyCard / GASH: {orderId, authCode = the token given for this order}. The provider's answer
    // settles the order: paid only when a test called setPaying(true).
    JSONObject confirm(JSONObject b) throws Exception {
        Order o = open(b);
        if (o == null || o.payToken.isEmpty() || !o.payToken.equals(str(b, "authCode"))) {
            return reply(FAILED, null);
        }
        state(o, server.paying ? "PAID" : "FAILED");
        return reply(server.paying ? 0 : FAILED, null);
    }

    // Razer, UniPin, GamesBerry, P99: data is the pay page of the order, here
    JSONObject payUrl(JSONObject b) throws Exception {
        Order o = open(b);
        if (o == null || !inArea(o)) {
            return reply(o == null ? FAILED : NOT_IN_AREA, null);
        }
        return reply(0, server.base + "/pay/page?orderId=" + o.id);
    }

    JSONObject payResult(JSONObject b) throws Exception {
        Order o = orders.get(str(b, "orderId"));
        return reply(o != null && o.state.equals("PAID") ? 0 : FAILED, null);
    }

    // The pay page settles the order; its title is what ThirdPayWebviewActivity reads.
    String payPage(String orderId) {
        Order o = orders.get(orderId);
        if (o != null && o.state.equals("CREATED")) {
            state(o, server.paying ? "PAID" : "FAILED");
        }
        return BackendServer.page("order " + orderId, o != null && o.state.equals("PAID") ? "ULUPaySuc" : "ULUPayFail");
    }

    String state(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.state;
    }

    private void state(Order o, String state) {
        o.state = state;
        orders.put(o.id, o);
        System.out.println("order " + o.id + " of " + o.uid + ", channel " + o.channel + ", " + o.product + ": " + state);
    }

    // Whether the order's channel has a price for its product
    private static boolean inArea(Order o) throws Exception {
        JSONObject prices = product(o.product).optJSONObject("prices");
        return prices != null && prices.has(String.valueOf(o.channel));
    }

    private Order open(JSONObject b) {
        Order o = orders.get(str(b, "orderId"));
        return o != null && o.state.equals("CREATED") ? o : null;
    }

    private static JSONObject product(String code) throws Exception {
        JSONArray all = new JSONArray(data("products.json"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("productCode").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // The product with price, currency and mark of the channel where products.json lists them
    private static JSONObject priced(JSONObject p, int channel) throws Exception {
        JSONObject item = new JSONObject(p.toString());
        JSONObject prices = (JSONObject) item.remove("prices");
        JSONObject own = prices == null ? null : prices.optJSONObject(String.valueOf(channel));
        for (String key : own == null ? new String[0] : new String[]{"price", "currency", "mark"}) {
            item.put(key, own.getString(key));
        }
        return item;
    }

    private static boolean sameAmount(String amount, String price) {
        try {
            return new BigDecimal(amount).compareTo(new BigDecimal(price)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
