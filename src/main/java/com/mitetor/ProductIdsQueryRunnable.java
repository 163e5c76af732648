/*
 * Runs off the UI thread to fetch product details for a list of ids and passes the raw reply
 * string to host's handler as message 6. Each id becomes an {"id": id} entry in the uluProductIds
 * array next to the client id.
 */
package com.mitetor;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.UluHelper;

public class ProductIdsQueryRunnable implements Runnable {

    public final BasePayManager host;
    /**
     * A raw List. Each element is cast to String, so a non-String element throws
     * ClassCastException, which the generic catch only logs.
     */
    public final List productIds;

    public ProductIdsQueryRunnable(BasePayManager host, List productIds) {
        this.host = host;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("gameId", UluHelper.getClientId());
            JSONArray products = new JSONArray();
            for (int i = 0; i < productIds.size(); i++) {
                String productId = (String) productIds.get(i);
                JSONObject product = new JSONObject();
                product.put("id", productId);
                products.put(product);
            }
            requestData.put("uluProductIds", products);
            String proRes = HttpUtils.sendJsonPost(requestData.toString(), HttpUtils.productListPath, false);
            Message message = Message.obtain();
            message.what = 6;
            message.obj = proRes;
            // The reply is passed on unchecked, even if it is empty, and the handler decides what
            // it means.
            host.handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // In both catch branches no message is sent, so the handler receives nothing for this
            // query.
            Logger.getInstance().debug(ProductIdsQueryRunnable.class.getSimpleName(), "dialogGetpro==");
        }
    }
}
