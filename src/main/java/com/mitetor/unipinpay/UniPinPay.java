/*
 * Drives one payment from product lookup to result. pay stores the order, role and listener and
 * starts a product query with itself as listener. parseProducts feeds onQuerySuccess, which builds
 * and signs the order in createOrder, and the order and pay-request tasks then open the payment
 * page. checkPayResult later asks whether the payment went through. All steps share this
 * singleton's fields (orderId, timestamp, amount, currency, dialog), so init must run before any
 * step, and a second pay overwrites the state of one still in progress.
 */
package com.mitetor.unipinpay;

import android.app.Activity;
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

public class UniPinPay implements ULUGetProductListener {

    public static UniPinPay instance;
    public Activity activity;
    public FullScreenDialog dialog;
    public ULURole role;
    public ULUOrder order;
    public List<ULUProduct> products;
    public ULUGetProductListener productListener;
    public ULUPayListenter payListener;
    public int resultCode;
    public String orderId;
    public BigDecimal payAmount;
    public String payCurrency;
    public JSONObject requestJson;
    public long timestamp;
    public String payUrl;
    public boolean sandboxMode;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that creates the singleton; that thread must have a looper, and every dialog show or dismiss
     * sent through it runs there.
     */
    public Handler handler = new MessageHandler(this);

    /**
     * Double-checked locking: the unlocked test skips synchronization once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static UniPinPay getInstance()
    {
        if (instance == null) {
            synchronized(UniPinPay.class) {
                if (instance == null) {
                    instance = new UniPinPay();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, FullScreenDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
        // The flag is set only when the resource string equals exactly "1"; any other value,
        // including "true", leaves it false.
        if (activity.getString(ResourceUtils2.getStringId("Unipin_sandbox_mode")).equals("1")) {
            this.sandboxMode = true;
        } else {
            this.sandboxMode = false;
        }
    }

    /**
     * 向UniPin请求支付
     */
    private void requestPay() {
        new PayRequestTask(this).execute();
    }

    /**
     * 调用SDK支付接口后通知调用方支付成功
     */
    public void notifyPaySuccess() {
        this.dialog.dismiss();
        // Needs payListener and order, which pay sets.
        this.payListener.onPaySuccess(this.orderId, this.order.getExtraData());
    }

    public void pay(ULUOrder order, ULURole role, ULUPayListenter listenter) {
        this.order = order;
        this.role = role;
        this.payListener = listenter;
        List<String> list = new ArrayList();
        list.add(order.getUluProductId());
        // Passing this as listener routes the query result into onQuerySuccess or onQueryFail
        // below, which continue or end the payment.
        this.queryProducts(list, this);
    }

    public void queryProducts(List<String> productIds, ULUGetProductListener listener) {
        this.productListener = listener;
        // Going through the handler lets the dialog be shown on the handler's thread even when
        // queryProducts is called from another thread.
        this.handler.sendEmptyMessage(5);
        ProductQueryTask task = new ProductQueryTask(this, productIds);
        new Thread(task).start();
    }

    private void parseProducts(Message msg) {
        String productsJson = (String)msg.obj;
        try {
            // Failures here go to the query's own listener.
            if (TextUtils.isEmpty(productsJson)) {
                this.productListener.onQueryFail(this.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }
            JSONObject jsonObject = new JSONObject(productsJson);
            // The list is rebuilt on each reply, so products from an earlier query are dropped.
            this.products = new ArrayList();

            // The fallback passed is 1, a nonzero value, so it takes the failure branch below.
            this.resultCode = JsonUtils.getIntOrDefault(jsonObject, "code", 1);
            if (this.resultCode != 0) {
                this.productListener.onQueryFail(UluHelper.getCodeErrorMessage(this.resultCode, this.activity));
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for(int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                ULUProduct product = new ULUProduct();
                product.setUluProductId(JsonUtils.getStringOrDefault(item, "productCode", ""));
                product.setUluProductName(JsonUtils.getStringOrDefault(item, "productName", ""));
                // price arrives as a string and goes through double. An empty or non-numeric price
                // throws NumberFormatException, which fails the query below.
                product.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(item, "price", ""))));
                // Example: mark "Rp" and price "15000" give Double 15000.0, BigDecimal.valueOf
                // turns that into 15000.0 with scale 1, and the display price becomes "Rp15000.0".
                product.setDisplayPrice(JsonUtils.getStringOrDefault(item, "mark", "") + product.getPayAmount());
                product.setPayCurrency(JsonUtils.getStringOrDefault(item, "currency", ""));
                // These fields end up holding the last product's values; onQuerySuccess then
                // replaces them with the first product's.
                this.payAmount = product.getPayAmount();
                this.payCurrency = product.getPayCurrency();
                this.products.add(product);
            }

            this.productListener.onQuerySuccess(this.products);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            this.productListener.onQueryFail(UluHelper.getCodeErrorMessage(0, this.activity));
        }

    }

    /**
     * 生成订单请求参数
     */
    public void createOrder() {
        Logger.getInstance().debug(UniPinPay.class.getSimpleName(), "initCreateOrderParam==");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("gameId", UluHelper.getClientId());
            // The timestamp is stored on the instance and the same value is passed to sign, so the
            // body and the signature agree.
            jsonObject.put("timestamp", this.timestamp = System.currentTimeMillis());
            jsonObject.put("uid", UluHelper.getUid());
            jsonObject.put("roleId", this.role.getRoleId());
            jsonObject.put("roleName", this.role.getRoleName());
            jsonObject.put("gameVersion", UluHelper.getAppVersion(this.activity, false));
            jsonObject.put("serverId", this.role.getServerId());
            jsonObject.put("serverName", this.role.getServerName());
            jsonObject.put("extraData", this.order.getExtraData());
            jsonObject.put("uluProductId", this.order.getUluProductId());
            // toPlainString avoids exponent form: a price parsed as 1.0E7 would print as 1.0E+7
            // with toString but as 10000000 here.
            jsonObject.put("payAmount", this.payAmount.toPlainString());
            jsonObject.put("payCurrency", this.payCurrency);
            jsonObject.put("quantity", 1);
            jsonObject.put("channelId", 12);
            // Signing happens after every other field is put and before signature itself is added,
            // so any field put after this call would not be covered by it.
            String signature = SignUtils.sign(jsonObject, this.timestamp);
            jsonObject.put("signature", signature);
            this.createOrderRequest(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建订单接口
     */
    public void createOrderRequest(String params) {
        Logger.getInstance().debug(UniPinPay.class.getSimpleName(), "creatULUOrderId==");
        new OrderCreateTask(this).execute(params);
    }

    /**
     * 生成支付结果查询请求
     */
    public void checkPayResult() {
        JSONObject jsonObject = new JSONObject();

        try {
            // orderId is the one stored by OrderCreateTask; this step also overwrites the shared
            // timestamp that PayRequestTask last set.
            jsonObject.put("orderId", this.orderId);
            jsonObject.put("timestamp", this.timestamp = System.currentTimeMillis());
            String signature = SignUtils.sign(jsonObject, this.timestamp);
            jsonObject.put("signature", signature);
            this.queryPayResult(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付结果查询请求，查询是否扣款成功
     */
    public void queryPayResult(String params) {
        Logger.getInstance().debug(UniPinPay.class.getSimpleName(), "creatULUOrderId==");
        new PayResultTask(this).execute(params);
    }

    public void notifyPayFail(String failMsg) {
        // The dialog is dismissed before the listener check, so it closes even when payListener is
        // null.
        this.dialog.dismiss();
        if (this.payListener == null) {
            return;
        }
        // order is set together with payListener in pay, so a non-null listener means getExtraData
        // has an order to read.
        this.payListener.onPayFail(this.orderId, failMsg, this.order.getExtraData());
    }

    @Override
    public void onQuerySuccess(List<ULUProduct> products) {
        if (products.size() > 0) {

            // Only the first product is used; pay queries exactly one id.
            this.payCurrency = products.get(0).getPayCurrency();
            this.payAmount = products.get(0).getPayAmount();
            this.createOrder();
        } else {
            this.notifyPayFail("商品信息错误");
        }

    }

    @Override
    public void onQueryFail(String error) {
        this.notifyPayFail(error);
    }

    /**
     * Static accessors let the task and handler classes in this package read and write the
     * singleton's fields; each setter returns the value it stored.
     */
    public static FullScreenDialog getDialog(UniPinPay uniPinPay) {
        return uniPinPay.dialog;
    }

    public static Activity getActivity(UniPinPay uniPinPay) {
        return uniPinPay.activity;
    }

    public static String setPayUrl(UniPinPay uniPinPay, String payUrl) {
        uniPinPay.payUrl = payUrl;
        return payUrl;
    }

    public static JSONObject getRequestJson(UniPinPay uniPinPay) {
        return uniPinPay.requestJson;
    }

    /**
     * Called by OrderCreateTask once the order id is stored.
     */
    public static void triggerPayRequest(UniPinPay uniPinPay) {
        uniPinPay.requestPay();
    }

    public static String setOrderId(UniPinPay uniPinPay, String value) {
        uniPinPay.orderId = value;
        return value;
    }

    public static long getTimestamp(UniPinPay uniPinPay) {
        return uniPinPay.timestamp;
    }

    public static JSONObject setRequestJson(UniPinPay uniPinPay, JSONObject value) {
        uniPinPay.requestJson = value;
        return value;
    }

    public static long setTimestamp(UniPinPay uniPinPay, long value) {
        uniPinPay.timestamp = value;
        return value;
    }

    public static String getOrderId(UniPinPay uniPinPay) {
        return uniPinPay.orderId;
    }

    public static String getPayUrl(UniPinPay uniPinPay) {
        return uniPinPay.payUrl;
    }

    /**
     * Runs on the handler's thread after message 11 arrives and the dialog is dismissed.
     */
    public static void onProductMessage(UniPinPay uniPinPay, Message message) {
        uniPinPay.parseProducts(message);
    }

}
