/*
 * Drives one P99 purchase through state on a singleton. startPay stores the order, role and
 * listener and queries that product's price on a worker thread; handleProductResponse parses the
 * reply, and onQuerySuccess feeds the first product's amount and currency into a signed order
 * request. The later pay page and result steps read orderId from this object. init must run first,
 * since its activity and dialog are used at each step, and each startPay overwrites the earlier
 * order, role and listener.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * P99 payment (channel 7): product query, order creation, the P99 pay page from the server
 * (opened for result 10005), then the server's check of the order.
 */
public class P99PayManager implements ULUGetProductListener {

    public static P99PayManager instance;
    public Activity activity;
    public FullScreenDialog progressDialog;
    public Handler handler = new ProductMessageHandler(this);
    /**
     * Set by each queryProducts call; startPay passes this manager, so its own query continues in
     * onQuerySuccess or onQueryFail.
     */
    public ULUGetProductListener productListener;
    public ULUPayListenter payListener;
    public List<ULUProduct> products;
    public ULUOrder order;
    public ULURole role;
    /**
     * Only read in this class; P99PayUrlTask and onActivityResult send it to the server and both
     * listener callbacks report it.
     */
    public String orderId;
    public BigDecimal payAmount;
    public String payCurrency;
    /**
     * Renewed before each signed request, since the same value is both sent and given to
     * SignUtils.sign.
     */
    public long timestamp;

    /**
     * Double-checked: the lock is taken only while no instance exists, and the second check stops
     * a thread that waited on it from making another.
     */
    public static P99PayManager getInstance() {
        if (instance == null) {
            synchronized (P99PayManager.class) {
                if (instance == null) {
                    instance = new P99PayManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity act, FullScreenDialog dialog) {
        this.progressDialog = dialog;
        this.activity = act;
    }

    // The single product is queried first; this manager is its own query listener.
    public void startPay(ULUOrder order, ULURole role, ULUPayListenter listener) {
        this.order = order;
        this.role = role;
        this.payListener = listener;
        List<String> productIds = new ArrayList<>();
        productIds.add(order.getUluProductId());
        queryProducts(productIds, this);
    }

    public void queryProducts(List<String> productIds, ULUGetProductListener listener) {
        this.productListener = listener;
        // Queued before the worker starts, so the handler sees it ahead of the worker's reply.
        handler.sendEmptyMessage(5);
        new Thread(new P99ProductQueryRunnable(this, productIds)).start();
    }

    public void handleProductResponse(Message msg) {
        String resp = (String) msg.obj;
        try {
            // Replaced before any branch, so a failed query leaves an empty list rather than an
            // older result.
            products = new ArrayList<>();
            if (TextUtils.isEmpty(resp)) {
                productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }
            JSONObject responseJson = new JSONObject(resp);
            // A missing code counts as -4, so such a reply takes the error branch.
            int resultCode = JsonUtils.getIntOrDefault(responseJson, "code", -4);
            if (resultCode == 0) {
                // getJSONArray throws when data is missing or not an array, which the catch
                // reports as no network.
                JSONArray productArray = responseJson.getJSONArray("data");
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject mProduct = productArray.getJSONObject(i);
                    ULUProduct uluProduct = new ULUProduct();
                    uluProduct.setUluProductId(JsonUtils.getStringOrDefault(mProduct, "productCode", ""));
                    uluProduct.setUluProductName(JsonUtils.getStringOrDefault(mProduct, "productName", ""));
                    // The price string goes through a double into a BigDecimal, e.g. "4.99" gives
                    // 4.99; a missing price leaves "", parseDouble throws NumberFormatException
                    // and the whole query fails.
                    uluProduct.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(mProduct, "price", ""))));
                    uluProduct.setPayCurrency(JsonUtils.getStringOrDefault(mProduct, "currency", ""));
                    // The mark is prefixed to the amount, e.g. "$" and 4.99 give "$4.99"; with no
                    // mark it is just "4.99".
                    uluProduct.setDisplayPrice(JsonUtils.getStringOrDefault(mProduct, "mark", "") + uluProduct.getPayAmount());
                    products.add(uluProduct);
                }
                productListener.onQuerySuccess(products);
            } else {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(resultCode, activity));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }

    @Override
    public void onQuerySuccess(List<ULUProduct> uluProducts) {
        // Only the first product is used, as startPay asks for a single id.
        if (uluProducts.size() > 0) {
            payCurrency = uluProducts.get(0).getPayCurrency();
            payAmount = uluProducts.get(0).getPayAmount();
            createOrder();
        } else {
            onPayFail("商品信息错误");
        }
    }

    @Override
    public void onQueryFail(String errorMsg) {
        onPayFail(errorMsg);
    }

    /**
     * Reads role, order, payAmount and payCurrency set by startPay and onQuerySuccess; a null
     * role, order or payAmount throws before the task starts.
     */
    public void createOrder() {
        Logger.getInstance().debug(P99PayManager.class.getSimpleName(), "initCreateOrderParam==");
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", UluHelper.getClientId());
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("uid", UluHelper.getUid());
            json.put("roleId", role.getRoleId());
            json.put("roleName", role.getRoleName());
            json.put("gameVersion", UluHelper.getAppVersion(activity, false));
            json.put("serverId", role.getServerId());
            json.put("serverName", role.getServerName());
            json.put("extraData", order.getExtraData());
            json.put("uluProductId", order.getUluProductId());
            // toPlainString keeps exponent notation out, e.g. an amount of 1E+3 is sent as "1000".
            json.put("payAmount", payAmount.toPlainString());
            json.put("payCurrency", payCurrency);
            json.put("quantity", 1);
            json.put("channelId", 7);
            // Signed last, over every field above
            json.put("signature", SignUtils.sign(json, timestamp));
            new OrderIdTask(this).execute(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // After order creation: fetch the order's P99 pay page and open it for result 10005
    public static void refreshOrder(P99PayManager manager) {
        // P99PayUrlTask reads manager.orderId when it runs, so orderId must hold the created order
        // by then.
        new P99PayUrlTask(manager).execute();
    }

    // The pay page closed (request code 10005): the server says whether the order was paid.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10005) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", UluHelper.getClientId());
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("orderId", orderId);
            json.put("signature", SignUtils.sign(json, timestamp));
            new P99PayResultTask(this).execute(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPayFail(String errorMsg) {
        progressDialog.dismiss();
        if (payListener == null) {
            return;
        }
        // order is set together with payListener in startPay, so it is present whenever this line
        // is reached.
        payListener.onPayFail(orderId, errorMsg, order.getExtraData());
    }

    public void notifyPaySuccess() {
        progressDialog.dismiss();
        payListener.onPaySuccess(orderId, order.getExtraData());
    }
}
