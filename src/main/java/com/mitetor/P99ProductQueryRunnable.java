/*
 * Builds a product-price request for the given ids, posts it from a worker thread, then hands the
 * raw response to the manager's handler as message 8. The request carries the client id, one
 * object per product id, the country of the activity's locale and channel 7.
 */
package com.mitetor;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

//Regional and Product Request
public class P99ProductQueryRunnable implements Runnable {

    public final P99PayManager owner;
    public final List productIds;

    public P99ProductQueryRunnable(P99PayManager manager, List productIds) {
        this.owner = manager;
        this.productIds = productIds;
    }

    @Override
    public void run() {

        // Fill in information
        JSONObject obj = new JSONObject();

        try {
            obj.put("gameId", UluHelper.getClientId());

            JSONArray uluProductIds = new JSONArray();

            // You can apply for multiple product information at the same time
            for (Object o : productIds) {
                // Each element must be a String; any other type fails the cast.
                String productId = (String) o;
                JSONObject uluProductId = new JSONObject();
                uluProductId.put("id", productId);
                uluProductIds.put(uluProductId);
            }

            obj.put("uluProductIds", uluProductIds);
            obj.put("countryCode", owner.activity.getResources().getConfiguration().locale.getCountry());

            obj.put("channelId", 7);
            String sResponse = HttpUtils.sendJsonPost(obj.toString(),
                    HttpUtils.productListV2Path,
                    false);
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = sResponse;
            // Message 8 carries the response, possibly null or empty, to the handler's thread; a
            // JSON error skips the send.
            owner.handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
