/*
 * Background job that asks the server for product details. It builds a JSON body from the client
 * id, each product id wrapped as an object with an id field, the device locale's country and
 * channel 8. It posts the body on this worker thread and hands the response string back to the
 * owner's handler as message 9.
 */
package com.mitetor;

import android.os.Message;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GashProductQueryRunnable implements Runnable {
    public final PaymentManager owner;
    public final List productIds;

    public GashProductQueryRunnable(PaymentManager owner, List productIds) {
        this.owner = owner;
        this.productIds = productIds;
    }

    @Override // java.lang.Runnable
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", UluHelper.getClientId());
            JSONArray jsonArray = new JSONArray();
            Iterator i = this.productIds.iterator();
            while (i.hasNext()) {
                // Each list element must be a String, or the cast throws.
                String item = (String) i.next();
                JSONObject object = new JSONObject();
                object.put("id", item);
                jsonArray.put(object);
            }
            jsonObject.put("uluProductIds", jsonArray);
            jsonObject.put("countryCode", this.owner.activity.getResources().getConfiguration().locale.getCountry());
            jsonObject.put("channelId", 8);
            String productInfo = HttpUtils.sendJsonPost(jsonObject.toString(), HttpUtils.productListV2Path, false);
            // The network call runs off the main thread, so its result goes back through the
            // handler with sendJsonPost's return value as obj, unchanged. A JSONException ends the
            // job before any message is sent.
            Message message = Message.obtain();
            message.what = 9;
            message.obj = productInfo;
            this.owner.handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
