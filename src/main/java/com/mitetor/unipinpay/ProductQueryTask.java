/*
 * Runs on a plain thread started by queryProducts and posts the product-price query for the given
 * ids. It passes the raw reply back to the owner's handler as message 11, where it is parsed on
 * the handler's thread. An empty reply is dealt with by parseProducts.
 */
package com.mitetor.unipinpay;

import android.os.Message;

import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductQueryTask implements Runnable {
    public final UniPinPay owner;
    public final List<String> productIds;

    public ProductQueryTask(UniPinPay owner, List<String> productIds) {
        this.owner = owner;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("gameId", UluHelper.getClientId());
            JSONArray array = new JSONArray();
            for (String productId : this.productIds) {
                JSONObject product = new JSONObject();
                product.put("id", productId);
                array.put(product);
            }
            jobj.put("uluProductIds", array);
            // The country is read from the activity's configuration locale; Locale.getCountry
            // returns an empty string when that locale has no country.
            jobj.put("countryCode", UniPinPay.getActivity(owner).getResources().getConfiguration().locale.getCountry());
            jobj.put("channelId", 12);
            String msg = HttpUtils.sendJsonPost(jobj.toString(), HttpUtils.productListV2Path, false);
            Message message = Message.obtain();
            message.what = 11;
            message.obj = msg;
            owner.handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
