package stubserver;

import static stubserver.BackendServer.FAILED;
import static stubserver.BackendServer.NOT_AUTHORISED;
import static stubserver.BackendServer.data;
import static stubserver.BackendServer.reply;
import static stubserver.BackendServer.str;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's products (data/products.json, with prices per pay channel) and orders
 * (part of stubs/server). An order is CREATED, then PAID or FAILED; each change is printed. Test
 * pay (channel 0) is the server's own and paid at once. Nothing else pays by itself: the pay
 * providers' status checks (MyCard, GASH) and the web pay pages answer unpaid unless a test called
 * setPaying(true); store purchases are confirmed when their SDK reported them paid.
 * Refusals: 40302 unknown uid, another account's order, 30100 unknown product or order, wrong
 * amount or pay token, a store purchase not of that order, or an order not in the state for the
 * step; 40307 a pay page or token for a product that the order's channel has no price for (its
 * provider takes no payment for it in that area).
 */
class Shop {
    static final int NOT_IN_AREA = 40307;

    static final class Order {
        String id, uid, product, state = "CREATED", payToken = "";
        int channel;
    }

    private final BackendServer server;
    private final Map<String, Order> orders = new HashMap<>();
    // The store purchases (channel + purchase data) that paid an order
    private final Set<String> used = new HashSet<>();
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

    // applyPath without a channelId is test pay (channel 0), which the server pays at once: data
    // {orderId, orderStatus}. Otherwise (and applyByUnitePath) data is the new order id. Amount and
    // currency are the product's price for the channel (a store's: in the currency it answers in).
    JSONObject apply(JSONObject b, boolean unite) throws Exception {
        JSONObject p = product(str(b, "uluProductId"));
        if (!server.accounts.exists(str(b, "uid"))) {
            return reply(NOT_AUTHORISED, null);
        } else if (p == null || !sameAmount(str(b, "payAmount"), price(p, b.optInt("channelId"), str(b, "payCurrency")))) {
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
        state(o, "PAID");
        return reply(0, new JSONObject().put("orderId", o.id).put("orderStatus", "SUCCESS"));
    }

    // A store purchase of an open order of this account and channel: {orderId, purchaseData, ...}.
    // It must name the order and its product: Google's purchase JSON its store product, the
    // googleOrderId sent and the account (obfuscatedAccountId, MD5 of the uid); Samsung's its item,
    // purchaseId and the order as pass-through; OneStore sends the purchase token alone, with the
    // order as the purchase's payload. A purchase pays one order.
    JSONObject verify(JSONObject b, int channel) throws Exception {
        Order o = open(b);
        String data = str(b, "purchaseData");
        if (o != null && !o.uid.equals(server.accounts.uidOf(b))) {
            return reply(NOT_AUTHORISED, null);
        } else if (o == null || o.channel != channel || data.isEmpty() || used.contains(channel + data)) {
            return reply(FAILED, null);
        }
        String store = product(o.product).getString("storeProductId");
        JSONObject purchase = data.startsWith("{") ? new JSONObject(data) : new JSONObject();
        boolean named = channel == 3 ? !str(b, "purchaseId").isEmpty()
                : channel == 2 ? store.equals(str(purchase, "productId")) && str(b, "googleOrderId").equals(str(purchase, "orderId"))
                        && md5(o.uid).equalsIgnoreCase(str(purchase, "obfuscatedAccountId"))
                : store.equals(str(purchase, "itemId")) && o.id.equals(str(purchase, "passThroughParam"))
                        && str(b, "purchaseId").equals(str(purchase, "purchaseId"));
        if (!named) {
            return reply(FAILED, null);
        }
        used.add(channel + data);
        state(o, "PAID");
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

    // The product's price for the channel, "" when it is paid in another currency than the channel's
    private static String price(JSONObject p, int channel, String currency) throws Exception {
        JSONObject own = priced(p, channel);
        return own.getString("currency").equals(currency) ? own.getString("price") : "";
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static boolean sameAmount(String amount, String price) {
        try {
            return new BigDecimal(amount).compareTo(new BigDecimal(price)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
