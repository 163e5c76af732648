/*
 * Runs on a plain thread: builds the product-query body, posts it to productListPath and hands the
 * raw reply to the PayManager's handler as message 6.
 */
package com.mitetor;

import android.os.Message;

import java.util.List;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultProductQueryRunnable implements Runnable {
    public final PayManager payManager;
    public final List productIds;

    public DefaultProductQueryRunnable(PayManager payManager, List productIds) {
        this.payManager = payManager;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", UluHelper.getClientId());
            JSONArray objectArr = new JSONArray();
            // Each element is cast to String, and a non-String element throws ClassCastException,
            // which is not caught here.
            for (String iterator : (List<String>) productIds) {
                JSONObject object = new JSONObject();
                // For ids ["p1","p2"] the body holds "uluProductIds":[{"id":"p1"},{"id":"p2"}].
                object.put("id", iterator);
                objectArr.put(object);
            }
            jsonObject.put("uluProductIds", objectArr);
            String result = HttpUtils.sendJsonPost(jsonObject.toString(), HttpUtils.productListPath, false);
            Message message = Message.obtain();
            // The reply may be null or empty; the message receiver decides how to treat it.
            message.what = 6;
            message.obj = result;
            payManager.handler.sendMessage(message);
        } catch (JSONException e) {
            // On a JSONException no message is sent, so the product listener gets no answer.
            e.printStackTrace();
        }
    }
}
