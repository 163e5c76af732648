package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.uluinterface.InitListener;
import com.mitetor.uluinterface.ProgressListener;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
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
 * The store pay flow shared by Google, OneStore and Samsung: pending purchases first, then the
 * server's product, the store's price, the server order, the store purchase, the server check
 * and the consume. queryStrategy follows the pending-purchase query, payStrategy the consume.
 */
public abstract class BasePayManager extends BasePay {

    public Activity activity;
    public FullScreenDialog progressDialog;
    public Handler handler = new PayFlowHandler(this);
    // Body of the last server check; message -2 sends it again.
    public JSONObject params;
    public String orderId;
    // Store product ids of the server's product list, in its order.
    public List<String> productIds;
    public List<ULUProduct> products;
    public ULUGetProductListener productListener;
    public String currency;
    public BigDecimal payAmount;
    public CheckOrderStatus checkOrderStatus = CheckOrderStatus.CHECK_END;
    public ULUcheckOrderListenter checkOrderListener;
    public CompleteListener checkOrderListenerImpl = new ConsumptionInitListener(this);
    public CompleteListener payStrategy;
    public ProgressListener queryStrategy;
    public InitListener orderCallback;
    // Set by the store's onStop: its channel id and its purchase check path.
    public String storeChannelId;
    public String checkOrderPath;
    // A store purchase waits for the server check.
    public boolean checking;
    public String logTag = getClass().getSimpleName();
    // Retries of the server check.
    public int step = 0;
    public ULUOrder order;
    public ULURole role;
    public ULUPayListenter payListener;

    public void init(Activity activity, FullScreenDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        orderCallback = new PayInitListener(this);
    }

    /**
     * After the store is ready: purchases left from earlier runs are checked and consumed.
     */
    public void initAll() {
        queryStrategy = new PayDialogListener(this);
        payStrategy = checkOrderListenerImpl;
        onQueryComplete();
    }

    @Override
    public void checkOrder(ULUcheckOrderListenter listener) {
        checkOrderListener = listener;
        checkOrderStatus = CheckOrderStatus.START_CHECK;
        initAll();
    }

    /**
     * A pending purchase is checked and consumed first, then the product is bought; createOrder
     * hands the consume over to paySuccess.
     */
    @Override
    public void startPay(ULUOrder order, ULURole role, ULUPayListenter payListener) {
        this.order = order;
        this.role = role;
        this.payListener = payListener;
        queryStrategy = new OrderFlowListener(this);
        payStrategy = new QueryProductListener(this);
        onQueryComplete();
    }

    public void queryProduct() {
        List<String> ids = new ArrayList<>();
        ids.add(order.getUluProductId());
        queryProducts(ids, new ProductListListener(this));
    }

    /**
     * The server's products, then the store's prices (onProductsReady); the store answers
     * productListener.
     */
    @Override
    public void queryProducts(List<String> uluProductIds, ULUGetProductListener listener) {
        productListener = listener;
        handler.sendEmptyMessage(5);
        new Thread(new ProductIdsQueryRunnable(this, uluProductIds)).start();
    }

    public void handleProductResponse(Message msg) {
        String result = (String) msg.obj;
        if (TextUtils.isEmpty(result)) {
            productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            int code = JsonUtils.getIntOrDefault(object, "code", -4);
            if (code != 0) {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(code, activity));
                return;
            }
            JSONArray dataArray = object.getJSONArray("data");
            products = new ArrayList<>();
            productIds = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.getJSONObject(i);
                ULUProduct product = new ULUProduct();
                product.setStoreProductId(JsonUtils.getStringOrDefault(item, "storeProductId", ""));
                product.setUluProductId(JsonUtils.getStringOrDefault(item, "productCode", ""));
                product.setUluProductName(JsonUtils.getStringOrDefault(item, "productName", ""));
                product.setUluStoreTier(JsonUtils.getStringOrDefault(item, "storeTier", ""));
                product.setPayAmount(new BigDecimal(JsonUtils.getStringOrDefault(item, "price", "")));
                product.setPayCurrency(JsonUtils.getStringOrDefault(item, "currency", ""));
                product.setDisplayPrice(JsonUtils.getStringOrDefault(item, "mark", "")
                        + JsonUtils.getStringOrDefault(item, "price", ""));
                productIds.add(product.getStoreProductId());
                products.add(product);
            }
            onProductsReady();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            productListener.onQueryFail(UluHelper.getCodeErrorMessage(0, activity));
        }
    }

    /**
     * The server order for the store's amount; StoreCreateOrderTask then starts the store purchase.
     */
    public void createOrder() {
        payStrategy = new ResumeListener(this);
        try {
            long timestamp = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", UluHelper.getClientId());
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("uid", UluHelper.getUid());
            jsonObject.put("roleId", role.getRoleId());
            jsonObject.put("roleName", role.getRoleName());
            jsonObject.put("gameVersion", UluHelper.getAppVersion(activity, false));
            jsonObject.put("serverId", role.getServerId());
            jsonObject.put("serverName", role.getServerName());
            jsonObject.put("extraData", order.getExtraData());
            jsonObject.put("uluProductId", order.getUluProductId());
            jsonObject.put("payAmount", payAmount.toPlainString());
            jsonObject.put("payCurrency", currency);
            jsonObject.put("quantity", 1);
            jsonObject.put("channelId", storeChannelId);
            jsonObject.put("signature", SignUtils.sign(jsonObject, timestamp));
            new StoreCreateOrderTask(this).execute(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The server check of a store purchase (StoreCheckOrderTask), posted to checkOrderPath.
    public void requestOrder(String json) {
        new StoreCheckOrderTask(this).execute(json);
    }

    public void paySuccess() {
        progressDialog.dismiss();
        payListener.onPaySuccess(orderId, order.getExtraData());
    }

    public void onPayFail(String errorMessage) {
        progressDialog.dismiss();
        if (payListener == null) {
            return;
        }
        payListener.onPayFail(orderId, errorMessage, order.getExtraData());
    }

    public void cancelPay() {
        Logger.getInstance().debug(logTag, "ulu_pay_cancelled");
        onPayFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_pay_cancelled")));
    }

    // Store hooks: onQueryComplete looks for unconsumed purchases, onProductsReady asks the store's
    // prices, onResume sends a waiting purchase to the server check, onCancel consumes it, onStop
    // sets storeChannelId and checkOrderPath.
    public abstract void onQueryComplete();

    public abstract void onProductsReady();

    public abstract void onResume();

    public abstract void onCancel();

    public abstract void onStop();

    // Starts the store purchase of productIds.get(0) for orderId (a store overrides this or onPay).
    public void onDestroy() {
        onPay();
    }

    public void onPay() {
    }

    // Ends the store connection (ULUManager.ULUOnDestory; a store overrides this or release).
    public void onStart() {
        release();
    }

    public void release() {
    }

    // Stores that answer through their listeners have no activity result to read.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
