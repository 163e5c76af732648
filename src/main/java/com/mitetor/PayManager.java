/*
 * Drives one payment at a time through shared singleton state. startPay stores the order, role and
 * listener. queryProducts then sends message 5 and starts a thread that posts the product reply
 * back to handler as message 6. handleProductMessage parses such a reply, keeps price and
 * currency, and calls the current productListener. createOrder builds a signed request that
 * CreateOrderTask sends, ending in notifyPaySuccess or onPayFailed. CheckOrderTask retries through
 * handler and retryCount.
 */
package com.mitetor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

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
 * Single payment flow. Call init before startPay, because startPay and the callbacks use activity and
 * loadingDialog.
 */
public class PayManager {

    public static PayManager instance;
    public ProgressListener resultListener;
    public ULUPayListenter payListener;
    public ULUGetProductListener productListener;
    public ULUcheckOrderListenter checkOrderListener;
    public String serverUrl;
    public long timestamp;
    public JSONObject dataJson;
    public ULURole role;
    public ULUOrder order;
    public String orderId;
    /**
     * Starts at CHECK_END. While it is HAS_ORDER, the check-order and consume callbacks report
     * once to checkOrderListener and set it back to CHECK_END.
     */
    public CheckOrderStatus checkOrderStatus = CheckOrderStatus.CHECK_END;
    public String sessionToken;
    public CompleteListener currentListener;
    public FullScreenDialog loadingDialog;
    public Activity activity;
    /**
     * Code of the last product reply, or -4 when that reply had no "code".
     */
    public int resultCode;
    public String cancelMessage;
    public boolean paying;
    /**
     * payAmount and currency are set by handleProductMessage and sent by createOrder, so a product
     * query must finish before an order is created.
     */
    public BigDecimal payAmount;
    public String currency;
    public String message = "";
    /**
     * Retry counter for CheckOrderTask. It stays between 0 and 4 and is reset on success or after
     * the last retry.
     */
    public int retryCount = 0;
    public Handler handler = new ResultMessageHandler(this);
    public final String tag = PayManager.class.getSimpleName();
    /**
     * These listener objects are made once per instance and each holds this manager. The use
     * methods only switch references between them.
     */
    public CompleteListener productRetryListener = new QueryOrderProductListener(this);
    public ProgressListener dismissCallback = new DismissListener(this);
    public CompleteListener consumeListener = new ConsumeSuccessListener(this);
    public ProgressListener errorListener = new PayOrderFlowListener(this);
    public CompleteListener resumeListener = new PaySuccessListener(this);
    public ULUGetProductListener productQueryListener = new ProductQueryCallback(this);
    public List<ULUProduct> products;
    public List<String> storeProductIds;
    public InitListener initCallback;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Activity act, FullScreenDialog dialog) {
        loadingDialog = dialog;
        activity = act;
        // A new PayInitCallback replaces the previous one on every init.
        initCallback = new PayInitCallback(this);
    }

    public void checkOrder(String params) {
        // params is the raw JSON body; it is sent to serverUrl, which must be set before this
        // call.
        new CheckOrderTask(this).execute(params);
    }

    public void createOrder() {
        // The resume listener is selected before the request is built, even if building then
        // fails.
        useResumeListener();
        Logger.getInstance().debug(PayManager.class.getSimpleName(), "initCreateOrderParam==");
        try {
            // The same timestamp goes into the body and into the signature call.
            timestamp = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", UluHelper.getClientId());
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("uid", UluHelper.getUid());
            // role and order must already be set by startPay.
            jsonObject.put("roleId", role.getRoleId());
            jsonObject.put("roleName", role.getRoleName());
            jsonObject.put("gameVersion", UluHelper.getAppVersion(activity, false));
            jsonObject.put("serverId", role.getServerId());
            jsonObject.put("serverName", role.getServerName());
            jsonObject.put("extraData", order.getExtraData());
            jsonObject.put("uluProductId", order.getUluProductId());
            jsonObject.put("payAmount", payAmount);
            jsonObject.put("payCurrency", currency);
            jsonObject.put("quantity", 1);
            // The signature is computed last, once every other field is in the object.
            jsonObject.put("signature", SignUtils.getSignature(jsonObject, timestamp));
            requestOrderId(jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException is only logged: no request is sent and no listener is called.
            e.printStackTrace();
        }
    }

    public void notifyPaySuccess() {
        loadingDialog.dismiss();
        // payListener and order are used without a null check, so startPay must have run first.
        payListener.onPaySuccess(orderId, order.getExtraData());
    }

    /**
     * Consume, resume and retry set currentListener, while dismiss and error set resultListener.
     * resetListeners restores dismiss and consume.
     */
    public void useConsumeListener() {
        currentListener = consumeListener;
    }

    public void useDismissListener() {
        resultListener = dismissCallback;
    }

    public void useResumeListener() {
        currentListener = resumeListener;
    }

    public void useErrorListener() {
        resultListener = errorListener;
    }

    public void useRetryListener() {
        currentListener = productRetryListener;
    }

    public void onPayCancelled() {
        // The cancel text is kept in cancelMessage and then delivered as an ordinary failure.
        cancelMessage = activity.getResources().getString(ResourceUtils2.getStringId("ulu_pay_cancelled"));
        Logger.getInstance().info(tag, "ulu_pay_cancelled ");
        onPayFailed(cancelMessage);
    }

    public void queryOrderProduct() {
        // Queries only the current order's product with productQueryListener, so order must
        // already be set.
        List<String> productIds = new ArrayList<>();
        productIds.add(order.getUluProductId());
        queryProducts(productIds, productQueryListener);
    }

    public void resetListeners() {
        useDismissListener();
        useConsumeListener();
    }

    public void onPayFailed(String errorMessage) {
        // The dialog is dismissed even when no pay listener is registered.
        loadingDialog.dismiss();
        if (payListener == null) {
            return;
        }
        payListener.onPayFail(orderId, errorMessage, order.getExtraData());
    }

    public void startPay(ULUOrder order, ULURole role, ULUPayListenter payListener) {
        Logger.getInstance().debug(tag, "pay  id ==" + order.getUluProductId());
        // Fields are stored before validation, so a rejected order still replaces the previous
        // order, role and listener.
        this.order = order;
        this.role = role;
        this.payListener = payListener;
        // An empty extraData or product id only shows a toast, and the pay listener is not called.
        if (TextUtils.isEmpty(order.getExtraData()) || TextUtils.isEmpty(order.getUluProductId())) {
            Toast.makeText(activity, activity.getResources().getString(ResourceUtils2.getStringId("ulu_order_error")), Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> productIds = new ArrayList<>();
        productIds.add(order.getUluProductId());
        queryProducts(productIds, new StartPayProductCallback(this));
    }

    public void requestOrderId(String json) {
        Logger.getInstance().debug(PayManager.class.getSimpleName(), "creatULUOrderId==");
        new CreateOrderTask(this).execute(json);
    }

    public void queryProducts(List<String> productList, ULUGetProductListener listener) {
        // The listener is kept in a field rather than passed to the thread, so the reply goes to
        // whichever listener is stored when it is handled.
        productListener = listener;
        // Message 5 is sent before the query thread starts.
        handler.sendEmptyMessage(5);
        new Thread(new DefaultProductQueryRunnable(this, productList)).start();
    }

    public void handleProductMessage(Message message) {
        String result = (String) message.obj;
        try {
            // products is replaced with a new list on every reply, failures included.
            products = new ArrayList<>();
            if (TextUtils.isEmpty(result)) {
                productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }
            JSONObject object = new JSONObject(result);
            resultCode = JsonUtils.getIntOrDefault(object, "code", -4);
            if (resultCode == 0) {
                // "data" must be an array; otherwise the JSONException branch reports no network.
                JSONArray dataArray = object.getJSONArray("data");
                storeProductIds = new ArrayList<>();
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject itemObject = dataArray.getJSONObject(j);
                    ULUProduct product = new ULUProduct();
                    String storeProductId = JsonUtils.getStringOrDefault(itemObject, "storeProductId", "");
                    product.setStoreProductId(storeProductId);
                    // storeProductIds keeps the same order as products.
                    storeProductIds.add(storeProductId);
                    product.setUluProductId(JsonUtils.getStringOrDefault(itemObject, "productCode", ""));
                    product.setUluProductName(JsonUtils.getStringOrDefault(itemObject, "productName", ""));
                    product.setUluStoreTier(JsonUtils.getStringOrDefault(itemObject, "storeTier", ""));
                    // price must be a numeric string. A missing price becomes "", and new
                    // BigDecimal("") throws NumberFormatException, which fails the query below.
                    product.setPayAmount(new BigDecimal(JsonUtils.getStringOrDefault(itemObject, "price", "")));
                    product.setPayCurrency(JsonUtils.getStringOrDefault(itemObject, "currency", ""));
                    // The display price is mark followed by price, for example "$" and "4.99" give
                    // "$4.99".
                    product.setDisplayPrice(JsonUtils.getStringOrDefault(itemObject, "mark", "")
                            + JsonUtils.getStringOrDefault(itemObject, "price", ""));
                    // These are overwritten for each item. With two products priced 1.99 and 4.99,
                    // the fields end up holding the second, 4.99.
                    payAmount = product.getPayAmount();
                    currency = product.getPayCurrency();
                    products.add(product);
                }
                // An empty data array still succeeds, with an empty list.
                productListener.onQuerySuccess(products);
            } else {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(resultCode, activity));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }
    }

    public void reportCheckOrder(ULUcheckOrderListenter listener) {
        // Reports false at once, without sending any request.
        listener.onCheckOrderSuccess(false);
    }

}
