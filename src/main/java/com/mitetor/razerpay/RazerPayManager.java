/*
 * Keeps the payment in progress in the fields of one shared instance and moves it through a chain
 * of callbacks. pay stores the order, role and listener and queries that one product. The parsed
 * reply reaches onQuerySuccess, which prices the order, builds and signs the body, and starts
 * OrderCreateTask. That task saves orderId and starts PayRequestTask, which stores payUrl and
 * opens the web page. init must run first, since the dialog and activity are used at each step.
 */
package com.mitetor.razerpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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
 * RAZERPAY支付业务<code>RazerPayManager</code>
 */
public class RazerPayManager implements ULUGetProductListener {
    /**
     * Created lazily by getInstance; the static accessors below give the task and handler classes
     * access to its fields.
     */
    public static RazerPayManager instance;
    /**
     * Receives the result of the latest queryProducts call; pay sets it to the manager itself.
     */
    public ULUGetProductListener productListener;
    public Activity activity;
    public ULUPayListenter payListener;
    public BigDecimal payAmount;
    public String payCurrency;
    public List<ULUProduct> products;
    public ULUOrder order;
    public ULURole role;
    public boolean sandboxMode;

    public long timestamp;
    public String orderId;
    public String payUrl;

    public FullScreenDialog dialog;
    public int resultCode;
    public JSONObject requestParams;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the manager.
     */
    public Handler handler = new ProgressHandler(this);

    @Override
    public void onQueryFail(String msg) {
        reportPayFailure(msg);
    }

    @Override
    public void onQuerySuccess(List<ULUProduct> products) {
        // Only the first product is priced here, even if parseProducts returned several; an empty
        // list fails the pay.
        if (products.size() > 0) {
            payCurrency = products.get(0).getPayCurrency();
            payAmount = products.get(0).getPayAmount();
            buildOrderParams();
        } else {
            reportPayFailure("商品信息错误");
        }

    }

    public void reportPaySuccess() {
        if (payListener == null) {
            return;
        }
        // order must have been set by pay, since its extra data goes to the listener along with
        // the order id.
        payListener.onPaySuccess(orderId, order.getExtraData());
    }

    public void reportPayFailure(String msg) {
        // The dialog is dismissed even when no listener is set, so each failure hides the loading
        // dialog.
        dialog.dismiss();
        if (payListener == null) {
            return;
        }
        payListener.onPayFail(orderId, msg, order.getExtraData());
    }

    public static RazerPayManager getInstance() {
        if (instance == null) {
            // The check is repeated inside the lock, so two threads that both pass the first check
            // still create the instance once.
            synchronized (RazerPayManager.class) {
                if (instance == null) {
                    instance = new RazerPayManager();
                }
            }
        }
        return instance;
    }

    public void buildOrderParams() {
        Logger.getInstance().debug(RazerPayManager.class.getSimpleName(), "initCreateOrderParam==");
        JSONObject params = new JSONObject();
        try {
            params.put("gameId", UluHelper.getClientId());
            // One timestamp goes into the body and into SignUtils.sign, and is also kept on the
            // manager.
            params.put("timestamp", timestamp = System.currentTimeMillis());
            params.put("uid", UluHelper.getUid());
            params.put("roleId", role.getRoleId());
            params.put("roleName", role.getRoleName());
            params.put("gameVersion", UluHelper.getAppVersion(activity, false));
            params.put("serverId", role.getServerId());
            params.put("serverName", role.getServerName());
            params.put("extraData", order.getExtraData());
            params.put("uluProductId", order.getUluProductId());
            // toPlainString avoids exponent notation, so an amount of 4.99 is sent as "4.99".
            params.put("payAmount", payAmount.toPlainString());
            params.put("payCurrency", payCurrency);
            params.put("quantity", 1);
            params.put("channelId", 13);
            // signature is put last, so the signed content is every field above it.
            params.put("signature", SignUtils.sign(params, timestamp));
            createOrder(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化
     */
    public void init(Activity activity, FullScreenDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
        // Only the exact string "1" turns sandbox mode on; any other value leaves it off.
        if (activity.getString(ResourceUtils2.getStringId("razerpay_sandbox_mode")).equals("1")) {
            sandboxMode = true;
        } else {
            sandboxMode = false;
        }
    }

    /**
     * 支付
     */
    public void pay(ULUOrder order, ULURole role, ULUPayListenter listener) {
        this.order = order;
        this.role = role;
        this.payListener = listener;
        List<String> ids = new ArrayList<>();
        ids.add(order.getUluProductId());
        // Passing this as the listener routes the query result into this class's onQuerySuccess or
        // onQueryFail.
        queryProducts(ids, this);
    }

    /**
     * 查询商品信息
     *
     * @param pids     商品ID列表
     * @param listener 商品查询回调
     */
    public void queryProducts(List<String> pids, ULUGetProductListener listener) {
        productListener = listener;
        // Message 5 makes ProgressHandler show the dialog before the worker thread sends the
        // request.
        handler.sendEmptyMessage(5);
        new Thread(new ProductQueryTask(this, pids)).start();
    }

    private void parseProducts(Message msg) {
        String result = (String) msg.obj;
        try {
            // The list is replaced on every parse, so products from an earlier query are dropped
            // even when this one fails.
            products = new ArrayList<ULUProduct>();
            if (TextUtils.isEmpty(result)) {
                // An empty response is reported to the query's listener as a network failure.
                productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }
            JSONObject object = new JSONObject(result);
            // A reply with no code reads as 1, which takes the failure branch below.
            resultCode = JsonUtils.getIntOrDefault(object, "code", 1);
            Log.d("code == ", String.valueOf(resultCode));
            if (resultCode == 0) {

                JSONArray array = object.getJSONArray("data");
                Log.d("pay status", "1");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ULUProduct product = new ULUProduct();
                    product.setUluProductId(JsonUtils.getStringOrDefault(obj, "productCode", ""));
                    product.setUluProductName(JsonUtils.getStringOrDefault(obj, "productName", ""));
                    // The price goes through double into BigDecimal, e.g. "4.99" becomes 4.99. An
                    // empty or non-numeric price throws, and the catch below reports the query failed.
                    product.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(obj, "price", ""))));
                    // With mark "$" and price 4.99, the display price is "$4.99".
                    product.setDisplayPrice(JsonUtils.getStringOrDefault(obj, "mark", "") + product.getPayAmount());
                    product.setPayCurrency(JsonUtils.getStringOrDefault(obj, "currency", ""));
                    // These are overwritten for each product, so after the loop they hold the last
                    // product's values; onQuerySuccess then sets them from the first.
                    payAmount = product.getPayAmount();
                    payCurrency = product.getPayCurrency();
                    products.add(product);
                }
                productListener.onQuerySuccess(products);
            } else {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(resultCode, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing data array or bad JSON also lands here and is reported with the message
            // for code 0.
            productListener.onQueryFail(UluHelper.getCodeErrorMessage(0, activity));
        }

    }

    /**
     * 创建订单
     */
    public void createOrder(String orderJson) {
        Logger.getInstance().debug(RazerPayManager.class.getSimpleName(), "creatULUOrderId==");
        // The body string becomes params[0] in OrderCreateTask.doInBackground.
        new OrderCreateTask(this).execute(orderJson);
    }

    private void sendPayRequest() {
        // No arguments are passed; PayRequestTask builds its body from orderId and a new
        // timestamp.
        new PayRequestTask(this).execute();
    }

    /**
     * These static accessors let the task and handler classes read and write this manager's
     * fields; each setter returns the value it stored.
     */
    public static Activity getActivity(RazerPayManager manager) {
        return manager.activity;
    }

    public static FullScreenDialog getDialog(RazerPayManager manager) {
        return manager.dialog;
    }

    public static Handler getHandler(RazerPayManager manager) {
        return manager.handler;
    }

    public static String getOrderId(RazerPayManager manager) {
        return manager.orderId;
    }

    public static void startPayRequest(RazerPayManager manager) {
        manager.sendPayRequest();
    }

    public static void forwardQueryResult(RazerPayManager manager, Message msg) {
        manager.parseProducts(msg);
    }

    public static JSONObject getRequestParams(RazerPayManager manager) {
        return manager.requestParams;
    }

    public static JSONObject setRequestParams(RazerPayManager manager, JSONObject requestParams) {
        manager.requestParams = requestParams;
        return requestParams;
    }

    public static long getTimestamp(RazerPayManager manager) {
        return manager.timestamp;
    }

    public static long setTimestamp(RazerPayManager manager, long timestamp) {
        manager.timestamp = timestamp;
        return timestamp;
    }

    public static String getPayUrl(RazerPayManager manager) {
        return manager.payUrl;
    }

    public static String setPayUrl(RazerPayManager manager, String payUrl) {
        manager.payUrl = payUrl;
        return payUrl;
    }

    public static String setOrderId(RazerPayManager manager, String orderId) {
        manager.orderId = orderId;
        return orderId;
    }

}
