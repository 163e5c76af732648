// Part of the store stand-ins (ONE store's and Samsung's in stubs/java, and the tests' Play Store),
// not a store's SDK: what the device's store sells, read from the backend stand-in's product data
// (stubs/server/data/products.json, on the class path of the run and the tests as
// stubserver/data/products.json). Each product is sold under its store product id at the price,
// currency and currency mark that the data gives for the store's pay channel, else at its own.
package stubstore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreCatalog {
    private StoreCatalog() {
    }

    /** {id, price, currency, mark} of each product that the store of this pay channel sells; none without the data. */
    public static List<JSONObject> products(int channel) {
        List<JSONObject> products = new ArrayList<>();
        try (InputStream in = StoreCatalog.class.getResourceAsStream("/stubserver/data/products.json")) {
            JSONArray data = in == null ? new JSONArray() : new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < data.length(); i++) {
                JSONObject product = data.getJSONObject(i);
                JSONObject prices = product.optJSONObject("prices");
                JSONObject price = prices != null && prices.has(String.valueOf(channel)) ? prices.getJSONObject(String.valueOf(channel)) : product;
                products.add(new JSONObject().put("id", product.getString("storeProductId")).put("price", price.getString("price"))
                        .put("currency", price.getString("currency")).put("mark", price.getString("mark")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("the backend stand-in's product data can't be read", e);
        }
        return products;
    }
}
