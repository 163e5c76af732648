/*
 * Runs on a plain thread started by queryProducts. It posts the product ids, game id, device
 * country and a fixed channel id 13 to the product list endpoint. It then hands the raw reply,
 * possibly empty, to the manager's handler, so the parsing happens on the handler's thread.
 */
package com.mitetor.razerpay;

import android.os.Message;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询商品信息 任务
 *
 */
public class ProductQueryTask implements Runnable {
    public final RazerPayManager manager;
    public final List<String> productIds;

    public ProductQueryTask(RazerPayManager manager, List<String> productIds) {
        this.manager = manager;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject params = new JSONObject();
        try {
            params.put("gameId", UluHelper.getClientId());
            JSONArray array = new JSONArray();
            // Each id becomes its own object, so ids ["a", "b"] give [{"id":"a"},{"id":"b"}].
            for (String id : productIds) {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                array.put(obj);
            }
            params.put("uluProductIds", array);
            // The country comes from the activity's current locale, so init must have set the
            // activity first.
            params.put("countryCode", RazerPayManager.getActivity(manager).getResources().getConfiguration().locale.getCountry());
            params.put("channelId", 13);
            String result = HttpUtils.sendJsonPost(params.toString(), HttpUtils.productListV2Path,false);
            Message msg = Message.obtain();
            // 12 is the value ProgressHandler matches to dismiss the dialog and parse the result.
            msg.what = 12;
            msg.obj = result;
            RazerPayManager.getHandler(manager).sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
