/*
 * Worker-thread product query for ULUPaymentManager, posted to productListV2Path. The raw reply
 * goes back to the manager's handler as message 7. The body matches the default query but also
 * carries country and channel fields.
 */
package com.mitetor;

import android.os.Message;

import java.util.List;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardProductQueryRunnable implements Runnable {
    public final ULUPaymentManager manager;
    public final List productIds;

    public MyCardProductQueryRunnable(ULUPaymentManager manager, List productIds) {
        this.manager = manager;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", UluHelper.getClientId());
            JSONArray objectArr = new JSONArray();
            for (String iterator : (List<String>) productIds) {
                JSONObject object = new JSONObject();
                object.put("id", iterator);
                objectArr.put(object);
            }
            jsonObject.put("uluProductIds", objectArr);
            // The country comes from the activity's current locale, for example "US" for an en_US
            // configuration.
            jsonObject.put("countryCode", manager.activity.getResources().getConfiguration().locale.getCountry());
            jsonObject.put("channelId", 6);
            String result = HttpUtils.sendJsonPost(jsonObject.toString(), HttpUtils.productListV2Path, false);
            Message message = Message.obtain();
            // Message 7, unlike the 6 used by DefaultProductQueryRunnable, marks this reply.
            message.what = 7;
            message.obj = result;
            manager.handler.sendMessage(message);
        } catch (JSONException e) {
            // On a JSONException nothing is sent to the handler.
            e.printStackTrace();
        }
    }
}
