/*
 * Is the worker-thread body of CodaPayManager.queryProducts. It posts the requested ids with the
 * device country and the channel to the product list endpoint, then sends the raw reply to the
 * manager's handler as message 10, where handleProductResponse parses it.
 */
package com.mitetor.codapay;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

public class CodaProductQueryRunnable implements Runnable {

    public final CodaPayManager manager;
    public final List<String> productIds;

    public CodaProductQueryRunnable(CodaPayManager manager, List<String> productIds) {
        this.manager = manager;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("gameId", UluHelper.getClientId());
            JSONArray products = new JSONArray();
            for (int i = 0; i < productIds.size(); i++) {
                String productId = productIds.get(i);
                JSONObject product = new JSONObject();
                product.put("id", productId);
                products.put(product);
            }
            // Same locale country lookup as the payment page request, so it may be "".
            String countryCode = manager.activity.getResources().getConfiguration().locale.getCountry();
            requestData.put("uluProductIds", products);
            requestData.put("countryCode", countryCode);
            requestData.put("channelId", 10);
            String proRes = HttpUtils.sendJsonPost(requestData.toString(), HttpUtils.productListV2Path, false);

            Message obtain = Message.obtain();
            obtain.what = 10;
            obtain.obj = proRes;
            // Sent even for an empty reply; handleProductResponse turns that into the no-network
            // failure.
            manager.handler.sendMessage(obtain);
        } catch (JSONException e) {
            // On JSONException no message 10 is sent, so the dialog shown by message 5 stays up
            // and productListener is not called.
            e.printStackTrace();
        }
    }
}
