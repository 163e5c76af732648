/*
 * Runs the payment flow in fixed steps on one shared instance. startPay queries the product price
 * on a worker thread. onQuerySuccess then builds and signs an order request that OrderCreateTask
 * posts. The returned orderId drives GashTokenTask, which opens the payment SDK screen, and
 * onActivityResult then asks PayStatusQueryTask for the final result. The tasks read and write
 * this object's public fields, such as orderId, authCode, requestParams and timestamp, so a second
 * startPay before the first one ends overwrites the first payment's state.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager implements ULUGetProductListener {
    public static PaymentManager instance;
    /**
     * Token stored by GashTokenTask and sent back in the status request.
     */
    public String authCode;
    /**
     * Server order id set by OrderCreateTask and passed to both pay listener callbacks.
     */
    public String orderId;
    /**
     * Signed body shared by GashTokenTask and requestPayStatus; each one rebuilds it from scratch.
     */
    public JSONObject requestParams;
    /**
     * Receiver of the current product query; startPay sets it to this object.
     */
    public ULUGetProductListener productListener;
    public com.mitetor.view.FullScreenDialog dialog;
    public List<ULUProduct> products;
    /**
     * Price of the queried product, set in handleProductResponse and again in onQuerySuccess. It
     * is sent as a plain string when the order is created.
     */
    public BigDecimal payAmount;
    public String payCurrency;
    public ULUOrder order;
    /**
     * Code from the last product query reply, or -4 when the reply has no code.
     */
    public int errorCode;
    public ULUPayListenter payListener;
    /**
     * Time of the most recent signed request; the same value goes into the body and to the signer.
     */
    public long timestamp;
    public ULURole role;
    public Activity activity;
    /**
     * Receives message 5 from queryProducts and message 9 from GashProductQueryRunnable.
     */
    public Handler handler = new ProgressHandler(this);
    /**
     * Code from the last status reply, written by PayStatusQueryTask.
     */
    public int responseCode;

    // Static accessors used by the payment tasks.
    public static JSONObject getRequestParams(PaymentManager manager) {
        return manager.requestParams;
    }

    public static long getTimestamp(PaymentManager manager) {
        return manager.timestamp;
    }

    public static String getAuthCode(PaymentManager manager) {
        return manager.authCode;
    }

    public static int getResponseCode(PaymentManager manager) {
        return manager.responseCode;
    }

    /**
     * Each setter returns the value it stores, so a call can be used as an expression.
     */
    public static JSONObject setRequestParams(PaymentManager manager, JSONObject requestParams) {
        manager.requestParams = requestParams;
        return requestParams;
    }

    public static long setTimestamp(PaymentManager manager, long timestamp) {
        manager.timestamp = timestamp;
        return timestamp;
    }

    public static String setAuthCode(PaymentManager manager, String authCode) {
        manager.authCode = authCode;
        return authCode;
    }

    public static int setResponseCode(PaymentManager manager, int responseCode) {
        manager.responseCode = responseCode;
        return responseCode;
    }

    /**
     * Lazily creates the single instance. init must run before startPay, because most
     * steps use activity and dialog.
     */
    public static PaymentManager getInstance() {
        if (instance == null) {
            // The second null test, made inside the lock, stops two threads that both passed the
            // first test from each creating an instance.
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called with the activity used for resources and launching, and with the dialog shown
     * during requests.
     */
    public void init(Activity activity, com.mitetor.view.FullScreenDialog mDialog) {
        this.dialog = mDialog;
        this.activity = activity;
    }

    /**
     * Only the order's single product id is queried, and the price found becomes the amount of the
     * order request.
     */
    public void startPay(ULUOrder order, ULURole role, ULUPayListenter payListener) {
        this.order = order;
        this.role = role;
        this.payListener = payListener;
        List<String> uluProductIds = new ArrayList<>();
        uluProductIds.add(order.getUluProductId());
        queryProducts(uluProductIds, this);
    }

    @Override // com.mitetor.uluinterface.ULUGetProductListener
    public void onQueryFail(String err) {
        notifyPayFail(err);
    }

    @Override // com.mitetor.uluinterface.ULUGetProductListener
    public void onQuerySuccess(List<ULUProduct> products) {
        // Only the first product is used. An empty list fails with a fixed product-error message.
        if (products.size() > 0) {
            this.payCurrency = products.get(0).getPayCurrency();
            this.payAmount = products.get(0).getPayAmount();
            prepareCreateOrder();
            return;
        }
        notifyPayFail("商品信息错误");
    }

    /**
     * Builds the order-creation body; role and order must already have been set by startPay.
     * payAmount is written with toPlainString, so 4.99 is sent as "4.99" and never in exponent
     * form. The signature is added last, over every field above and the same timestamp.
     */
    public void prepareCreateOrder() {
        Logger.getInstance().debug(PaymentManager.class.getSimpleName(), "initCreateOrderParam==");
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", UluHelper.getClientId());
            this.timestamp = System.currentTimeMillis();
            json.put("timestamp", this.timestamp);
            json.put("uid", UluHelper.getUid());
            json.put("roleId", this.role.getRoleId());
            json.put("roleName", this.role.getRoleName());
            json.put("gameVersion", UluHelper.getAppVersion(this.activity, false));
            json.put("serverId", this.role.getServerId());
            json.put("serverName", this.role.getServerName());
            json.put("extraData", this.order.getExtraData());
            json.put("uluProductId", this.order.getUluProductId());
            json.put("payAmount", this.payAmount.toPlainString());
            json.put("payCurrency", this.payCurrency);
            json.put("quantity", 1);
            json.put("channelId", 8);
            json.put("signature", SignUtils.generateSignature(json, this.timestamp));
            requestOrderId(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestOrderId(String json) {
        Logger.getInstance().debug(PaymentManager.class.getSimpleName(), "creatULUOrderId==");
        // OrderCreateTask sets orderId on success and then calls requestGashToken.
        new OrderCreateTask(this).execute(json);
    }

    public void requestGashToken() {
        new GashTokenTask(this).execute();
    }

    /**
     * The dialog is dismissed first, so every failure path also closes it. With no pay listener
     * set, the message is dropped.
     */
    public void notifyPayFail(String errorMessage) {
        this.dialog.dismiss();
        if (this.payListener == null) {
            return;
        }
        // orderId is still null if the failure comes before any order was created.
        this.payListener.onPayFail(this.orderId, errorMessage, this.order.getExtraData());
    }

    /**
     * PayStatusQueryTask calls this on code 0. It needs payListener and order, both set by
     * startPay.
     */
    public void notifyPaySuccess() {
        this.dialog.dismiss();
        this.payListener.onPaySuccess(this.orderId, this.order.getExtraData());
    }

    /**
     * Parses the product list response from GashProductQueryRunnable. products is reset first, so an
     * empty response leaves it empty.
     */
    public void handleProductResponse(Message msg) {
        String result = (String) msg.obj;
        try {
            this.products = new ArrayList();
            if (TextUtils.isEmpty(result)) {
                this.productListener.onQueryFail(this.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            // A missing code gives -4, which goes to getCodeErrorMessage like any other non-zero
            // code.
            this.errorCode = JsonUtils.getIntOrDefault(jsonObject, "code", -4);
            if (this.errorCode == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ULUProduct uluProduct = new ULUProduct();
                    uluProduct.setUluProductId(JsonUtils.getStringOrDefault(object, "productCode", ""));
                    uluProduct.setUluProductName(JsonUtils.getStringOrDefault(object, "productName", ""));
                    // The price string is parsed as a double, and BigDecimal.valueOf keeps the
                    // double's string form, e.g. "4.99" gives 4.99 and "30" gives 30.0. An empty
                    // price throws NumberFormatException, which fails the query below.
                    uluProduct.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(object, "price", ""))));
                    uluProduct.setPayCurrency(JsonUtils.getStringOrDefault(object, "currency", ""));
                    // The display price is the mark prefix joined to the amount's string form; for
                    // example, a mark of "$" and 4.99 give "$4.99".
                    uluProduct.setDisplayPrice(JsonUtils.getStringOrDefault(object, "mark", "") + uluProduct.getPayAmount());
                    // These fields are overwritten for every item, so after the loop they hold the
                    // last product's values.
                    this.payAmount = uluProduct.getPayAmount();
                    this.payCurrency = uluProduct.getPayCurrency();
                    this.products.add(uluProduct);
                }
                // An empty data array still reaches onQuerySuccess, with an empty list.
                this.productListener.onQuerySuccess(this.products);
                return;
            }
            this.productListener.onQueryFail(UluHelper.getCodeErrorMessage(this.errorCode, this.activity));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            this.productListener.onQueryFail(this.activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }

    public void queryProducts(List<String> uluProductId, ULUGetProductListener listener) {
        this.productListener = listener;
        // Message 5 is queued before the thread starts, so the handler sees it before the thread's
        // message 9.
        this.handler.sendEmptyMessage(5);
        new Thread(new GashProductQueryRunnable(this, uluProductId)).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 leads to the status query; the request code is not checked and other
        // results are ignored.
        if (resultCode == 1) {
            Log.i("cocos ActivityResult", "SDKRESULT = " + data.getStringExtra("SDKRESULT"));
            requestPayStatus();
        }
    }

    /**
     * Builds a fresh signed body from orderId and authCode, which the two earlier tasks set.
     */
    private void requestPayStatus() {
        try {
            this.requestParams = new JSONObject();
            this.requestParams.put("gameId", UluHelper.getClientId());
            this.timestamp = System.currentTimeMillis();
            this.requestParams.put("timestamp", this.timestamp);
            this.requestParams.put("orderId", this.orderId);
            this.requestParams.put("authCode", this.authCode);
            this.requestParams.put("signature", SignUtils.generateSignature(this.requestParams, this.timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This still posts after a JSON error, sending only the fields put so far.
        new PayStatusQueryTask(this).execute(this.requestParams.toString());
    }
}
