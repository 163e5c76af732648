/*
 * Posts a product query from a plain worker thread and hands the raw reply to the manager's
 * handler as message 12, where it is parsed on the handler's thread.
 */
package com.mitetor.gamesberrypay;

import android.os.Message;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询商品异步任务
 */
final class ProductQueryTask implements Runnable {
    private final GamesBerryPayManager payManager;
    private final List productIds;

    public ProductQueryTask(GamesBerryPayManager payManager, List productIds) {
        this.payManager = payManager;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        String queryResult;
        JSONObject productParam = new JSONObject();
        try {
            productParam.put("gameId", UluHelper.getClientId());
            JSONArray uluprdIds = new JSONArray();
            // Each id becomes its own object: ids ["a", "b"] give [{"id":"a"},{"id":"b"}].
            for (Object prdId : productIds) {
                JSONObject product = new JSONObject();
                product.put("id", prdId);
                uluprdIds.put(product);
            }
            productParam.put("uluProductIds", uluprdIds);
            productParam.put("countryCode", "MY");
            productParam.put("channelId", 15);
            // This post blocks until the reply arrives, which is why the task runs on its own
            // thread rather than the one bound to the handler.
            queryResult = HttpUtils.sendJsonPost(productParam.toString(), HttpUtils.productListV2Path, false);
            Message message = Message.obtain();
            message.what = 12;
            // The reply is passed on unchanged, even when null or empty; parseProductQuery turns
            // an empty one into the no-network failure.
            message.obj = queryResult;
            GamesBerryPayManager.getHandler(payManager).sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
