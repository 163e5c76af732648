/*
 * Drives a Coda payment as a process-wide singleton. startPay queries the product, the reply fixes
 * amount and currency, createOrder asks the server for an order id, and CodaPaymentUrlTask turns
 * that id into a payment web page. Product queries run on a worker thread and report back through
 * handler messages 5 and 10, while the order and URL requests run as AsyncTasks. init must run
 * first, because every step uses activity and loadingDialog. Payment results reach the game
 * through payListener, and product results go to productListener, which is this object itself
 * during startPay.
 */
package com.mitetor.codapay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

public class CodaPayManager implements ULUGetProductListener {

    public Activity activity;
    public String txnId;
    public String orderId;
    public ULUPayListenter payListener;
    public ULUGetProductListener productListener;
    public String payCurrency;
    public BigDecimal payAmount;
    public ULUOrder order;
    public ULURole role;
    /**
     * Code of the last product reply; it defaults to 1 when the reply has none.
     */
    public int resultCode;
    /**
     * Shared by createOrder and CodaPaymentUrlTask, and each request overwrites it with the
     * current time.
     */
    public long timestamp;
    public static CodaPayManager instance;
    public List<ULUProduct> products;
    public FullScreenDialog loadingDialog;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * manager, so getInstance must first be called on a thread that has one. That thread is also
     * where messages 5 and 10 are handled.
     */
    public Handler handler = new PayMessageHandler(this);
    public int state = 0;

    public JSONObject orderJson;
    /**
     * Set by init and read by CodaPaymentUrlTask to choose the sandbox or the live payment host.
     */
    public boolean sandboxMode = false;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static CodaPayManager getInstance() {
        if (instance == null) {
            synchronized (CodaPayManager.class) {
                if (null == instance) {
                    instance = new CodaPayManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, FullScreenDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        this.activity = activity;
        String mode = activity.getString(ResourceUtils2.getStringId("coda_sanbox_mode"));
        // Only the resource value "1" selects sandbox; any other value, such as "0", selects live.
        if (mode.equals("1")) {
            sandboxMode = true;
        } else {
            sandboxMode = false;
        }
    }

    /**
     * Assumes startPay has already set payListener and order.
     */
    public void notifyPaySuccess() {
        this.loadingDialog.dismiss();
        this.payListener.onPaySuccess(this.orderId, this.order.getExtraData());
    }

    /**
     * Returns quietly when no pay listener is set. When one is set, order must also be set,
     * because its extraData is passed back.
     */
    public void notifyPayFail(String msg) {
        this.loadingDialog.dismiss();
        if (this.payListener == null) {
            return;
        }
        this.payListener.onPayFail(this.orderId, msg, this.order.getExtraData());
    }

    /**
     * Wraps the single product id in a list and queries with this manager as the product listener,
     * so onQuerySuccess or onQueryFail carries the payment on.
     */
    public void startPay(ULUOrder order, ULURole role, ULUPayListenter listener) {
        this.order = order;
        this.role = role;
        this.payListener = listener;
        List<String> proIds = new ArrayList<>();
        proIds.add(order.getUluProductId());
        this.queryProducts(proIds, this);
    }

    public void queryProducts(List<String> productIds, ULUGetProductListener productListener) {
        // This replaces any earlier listener, so replies to a query still running also go to the
        // newest listener.
        this.productListener = productListener;
        // Message 5 shows the loading dialog on the handler's thread. The worker later posts
        // message 10, which dismisses it.
        handler.sendEmptyMessage(5);
        CodaProductQueryRunnable queryRunnable = new CodaProductQueryRunnable(CodaPayManager.this, productIds);
        new Thread(queryRunnable).start();

    }

    /**
     * Runs on the handler thread for message 10. Every failure, an empty or malformed reply too,
     * goes to productListener.
     */
    public void handleProductResponse(Message msg) {
        String productsJson = (String) msg.obj;

        if (TextUtils.isEmpty(productsJson)) {
            productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject res = new JSONObject(productsJson);

            // The list is rebuilt on every reply, so earlier results are dropped. On a failed code
            // it is left empty, and on a parse error partway through it is left partly filled.
            products = new ArrayList<>();
            // A missing code defaults to 1, so such a reply fails with that code's message.
            resultCode = JsonUtils.getIntOrDefault(res, "code", 1);
            if (resultCode == 0) {
                JSONArray list = res.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    ULUProduct product = new ULUProduct();
                    product.setUluProductId(JsonUtils.getStringOrDefault(item, "productCode", ""));
                    product.setUluProductName(JsonUtils.getStringOrDefault(item, "productName", ""));
                    // The price string goes through a double. A missing or empty price becomes "",
                    // which throws NumberFormatException and is caught below; "4.99" becomes 4.99.
                    product.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(item, "price", ""))));
                    product.setDisplayPrice(JsonUtils.getStringOrDefault(item, "mark", "") + product.getPayAmount());
                    product.setPayCurrency(JsonUtils.getStringOrDefault(item, "currency", ""));
                    // Update to global states
                    payAmount = product.getPayAmount();
                    // With several items in the reply, the last item's amount and currency are the
                    // ones kept here.
                    payCurrency = product.getPayCurrency();
                    products.add(product);
                }
                productListener.onQuerySuccess(products);
            } else {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(resultCode, activity));
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            productListener.onQueryFail(UluHelper.getCodeErrorMessage(0, activity));
        }

    }

    @Override
    public void onQuerySuccess(List<ULUProduct> products) {
        // Only the first product is used, and it overrides the values handleProductResponse stored
        // from the last item. An empty list fails the payment with a fixed product-information
        // error message.
        if (products.size() > 0) {
            this.payCurrency = products.get(0).getPayCurrency();
            this.payAmount = products.get(0).getPayAmount();
            createOrder();
        } else {
            this.notifyPayFail("商品信息错误");
        }
    }

    @Override
    public void onQueryFail(String msg) {
        this.notifyPayFail(msg);
    }

    /**
     * Needs role, order and a non-null payAmount from the product query. The one timestamp goes
     * into both the body and the signature, and the signature is put last, after every other
     * field.
     */
    public void createOrder() {
        Logger.getInstance().debug(CodaPayManager.class.getSimpleName(), "initCreateOrderParam==");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("gameId", UluHelper.getClientId());
            timestamp = System.currentTimeMillis();
            requestJson.put("timestamp", timestamp);
            requestJson.put("uid", UluHelper.getUid());
            requestJson.put("roleId", this.role.getRoleId());
            requestJson.put("roleName", this.role.getRoleName());
            requestJson.put("gameVersion", UluHelper.getAppVersion(this.activity, false));
            requestJson.put("serverId", this.role.getServerId());
            requestJson.put("serverName", this.role.getServerName());
            requestJson.put("extraData", this.order.getExtraData());
            requestJson.put("uluProductId", this.order.getUluProductId());
            requestJson.put("payAmount", this.payAmount.toPlainString());
            requestJson.put("payCurrency", this.payCurrency);
            requestJson.put("quantity", 1);
            requestJson.put("channelId", 10);
            requestJson.put("signature", SignUtils.sign(requestJson, timestamp));
            requestOrderId(requestJson.toString());

        } catch (JSONException e) {
            // On JSONException the exception is only logged: nothing is posted and neither
            // listener is called.
            e.printStackTrace();
        }
    }


    public void requestOrderId(String postData) {
        Logger.getInstance().debug(CodaPayManager.class.getSimpleName(), "creatULUOrderId==");
        // A new task is built on each call, because an AsyncTask instance can execute only once.
        new CodaCreateOrderTask(CodaPayManager.this).execute(postData);
    }

    public void startPaymentPage() {
        // Expects orderId to hold the id that CodaCreateOrderTask just stored.
        new CodaPaymentUrlTask(CodaPayManager.this).execute();
    }

    /**
     * These static accessors let the tasks read and write the manager's shared txnId, orderJson
     * and timestamp; each setter returns the value it stored.
     */
    public static String setTxnId(CodaPayManager manager, String data) {
        manager.txnId = data;
        return manager.txnId;
    }

    public static JSONObject setOrderJson(CodaPayManager manager, JSONObject jsonObject) {
        manager.orderJson = jsonObject;
        return manager.orderJson;
    }

    public static long setTimestamp(CodaPayManager manager, long currentTimeMillis) {
        manager.timestamp = currentTimeMillis;
        return manager.timestamp;
    }

    public static JSONObject getOrderJson(CodaPayManager manager) {
        return manager.orderJson;
    }

    public static long getTimestamp(CodaPayManager manager) {
        return manager.timestamp;
    }

    public static String getTxnId(CodaPayManager manager) {
        return manager.txnId;
    }
}
