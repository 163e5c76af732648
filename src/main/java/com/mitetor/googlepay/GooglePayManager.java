/*
 * Runs in-app purchases through the Play Billing client on one shared instance, on top of the
 * inherited pay flow. init builds and connects the client, and BillingStateListener records the
 * result in billingStatus. onQueryComplete loads purchases still owned and feeds them one at a
 * time through restoreNext. New purchases arrive in PurchaseUpdateListener, which sets the current
 * purchase and its verify body and then calls onResume. A consumed purchase ends in
 * ConsumeListener, which picks the next restored purchase or the pay strategy through
 * getOrderStatusListener, so purchase, restored and params are shared across these classes.
 */
package com.mitetor.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mitetor.BasePayManager;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckOrderStatus;
import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.uluinterface.InitListener;
import com.mitetor.uluinterface.SkuDetailsQueryListener;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 支付
 */
public class GooglePayManager extends BasePayManager implements SkuDetailsQueryListener {

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only place
     * an instance is made.
     */
    private static GooglePayManager instance;
    private BillingClient billingClient;
    private List<SkuDetails> skuDetailsList;
    /**
     * Starts as "" so the equals check in querySkuDetails works before setup finishes;
     * BillingStateListener later sets "0" or "-3".
     */
    private String billingStatus;
    /**
     * The purchase now being verified or consumed; onCancel consumes this one.
     */
    private Purchase purchase;
    // Purchases left unconsumed that still wait for their server check
    private List<Purchase> restored = new ArrayList<>();
    private PurchasesUpdatedListener purchaseListener;
    private ConsumeResponseListener consumeListener;
    private long timestamp;
    /**
     * Set once a purchase is taken up for verification; onResume then sends message -2 instead of
     * starting the query strategy.
     */
    private boolean purchaseRestored;

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    private GooglePayManager() {
        skuDetailsList = new ArrayList<>();

        billingStatus = "";

        //监听支付结果
        purchaseListener = new PurchaseUpdateListener(this);
        //监听消耗商品结果
        consumeListener = new ConsumeListener(this);
    }

    /**
     * 初始化支付,建立BillingClient连接
     *
     * @param activity       activity
     * @param progressDialog 进度条
     */
    @Override
    public void init(Activity activity, FullScreenDialog progressDialog) {
        // The listeners come from the constructor, so every init gives the new client the same
        // purchase listener; the billing library requires enablePendingPurchases before the client
        // can be built.
        super.init(activity, progressDialog);

        //初始化BillingClient
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        //建立Google支付服务连接
        billingClient.startConnection(new BillingStateListener(this));

    }

    /**
     * 重写父类onResume，寻找待消耗商品
     */
    @Override
    public void onResume() {
        if (purchaseRestored){
            handler.sendEmptyMessage(-2);
        }else {
            queryStrategy.onStart();
        }
    }

    /**
     * 掉单处理
     */
    @Override
    public void onQueryComplete() {
        //查询支付成的商品
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Copied into a new list so restoreNext can remove from it without changing the list
            // the library returned.
            restored = new ArrayList<>(purchasesResult.getPurchasesList());
            if (!restored.isEmpty()) {
                // Only a check begun as START_CHECK changes state here; an ordinary query leaves
                // checkOrderStatus alone.
                if (checkOrderStatus == CheckOrderStatus.START_CHECK){
                    checkOrderStatus = CheckOrderStatus.HAS_ORDER;
                }
                // Only the first purchase starts here; ConsumeListener starts each later one once
                // the previous one is consumed.
                restoreNext();
            } else {
                if (checkOrderStatus == CheckOrderStatus.START_CHECK){
                    checkOrderStatus = CheckOrderStatus.NO_ORDER;
                    checkOrderStatus = CheckOrderStatus.CHECK_END;
                    checkOrderListener.onCheckOrderSuccess(false);
                }
                queryStrategy.onStart();
            }
        } else {// 查询失败
            if (checkOrderStatus == CheckOrderStatus.START_CHECK){
                checkOrderStatus = CheckOrderStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail(String.valueOf(purchasesResult.getResponseCode()));
            }
            // The response code goes as its decimal string to both the check listener and the
            // query strategy.
            queryStrategy.onFail(String.valueOf(purchasesResult.getResponseCode()));
        }

    }
    /**
     * The next restored purchase goes to the server check with its own body; it is consumed once
     * the check passed (onCancel), and the next one follows (getOrderStatusListener).
     */
    private void restoreNext() {
        // Takes the oldest remaining purchase; remove(0) throws on an empty list, so both callers
        // check that the list is not empty first.
        purchase = restored.remove(0);
        purchaseRestored = true;
        buildVerifyParams(purchase);
        queryStrategy.onComplete();
    }

    /**
     * 处理ULU商品查询回调
     */
    @Override
    public void onProductsReady() {
        //查询商品
        querySkuDetails(productIds, this);
    }

    /**
     * 发起支付
     */
    @Override
    public void onPay() {
        // Only the first matched SKU is bought, since onQuerySuccess fills skuDetailsList in
        // product order; the account id sent is the MD5 hex of the user id, and requireNonNull
        // throws if md5Hex returns null.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .setObfuscatedAccountId(Objects.requireNonNull(UluHelper.md5Hex(UluHelper.getUid())))
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    public void querySkuDetails(List<String> skuIdList, SkuDetailsQueryListener listener) {
        // A status other than "0", such as "-3" after a failed setup or "" before setup finishes,
        // is reported to the listener.
        if (!billingStatus.equals("0")) {
            listener.onQueryFail(billingStatus);
        }
        //执行Google商品查询
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIdList).setType(BillingClient.SkuType.INAPP);
        // The reply comes back through SkuDetailsListener, which calls onQueryFail for an empty or
        // non-OK result.
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsListener(this, listener));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        storeChannelId = "2";
        checkOrderPath = HttpUtils.googlePayPath;
    }

    @Override
    public void onCancel() {
        // Consumes the purchase set last, either by restoreNext or by PurchaseUpdateListener.
        consumePurchase(purchase);
    }

    /**
     * 查询商品信息回调数据处理
     */
    @Override
    public void onQuerySuccess(List<SkuDetails> skuDetails) {
        // SkuDetailsListener only passes non-empty lists, so the else branch serves callers that
        // pass null.
        if (skuDetails != null) {
            skuDetailsList = new ArrayList<>();
            // Prices come in millionths, so 4990000 gives 4.99; currency and payAmount are taken
            // from the first returned SKU, whichever product it matches.
            double amount = skuDetails.get(0).getPriceAmountMicros() / 1000000.0;
            currency = skuDetails.get(0).getPriceCurrencyCode();
            payAmount = BigDecimal.valueOf(amount);
            for (ULUProduct product : products) {
                for (SkuDetails details : skuDetails) {
                    String skuId = details.getSku();
                    // Each product takes the first SKU whose id matches its store id; products
                    // with no match keep their old values and add nothing to skuDetailsList.
                    if (product.getStoreProductId().equals(skuId)) {
                        skuDetailsList.add(details);
                        amount = details.getPriceAmountMicros() / 1000000.0;
                        product.setPayAmount(BigDecimal.valueOf(amount));
                        product.setPayCurrency(details.getPriceCurrencyCode());
                        product.setDisplayPrice(details.getPrice());
                        break;
                    }
                }
            }
            productListener.onQuerySuccess(products);
        } else {
            productListener.onQueryFail("查询商品id不存在");
        }
    }

    @Override
    public void onQueryFail(String message) {
        productListener.onQueryFail(message);
    }

    /**
     * 消耗商品
     *
     * @param purchase 商品信息
     */
    private void consumePurchase(Purchase purchase) {
        // Only a purchased, unacknowledged purchase is consumed; for any other, no consume starts
        // and ConsumeListener gets no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, consumeListener);
        }
    }

    /**
     * These package-level static accessors let the listener classes read and change this manager's
     * private and inherited state.
     */
    static Purchase setPurchase(GooglePayManager payManager, Purchase purchase) {
        payManager.purchase = purchase;
        return purchase;
    }

    static Purchase getPurchase(GooglePayManager payManager) {
        return payManager.purchase;
    }

    static String setBillingStatus(GooglePayManager payManager, String status) {
        payManager.billingStatus = status;
        return status;
    }

    static String getOrderId(GooglePayManager payManager) {
        return payManager.orderId;
    }

    static ULUcheckOrderListenter getCheckOrderListener(GooglePayManager payManager){
        return payManager.checkOrderListener;
    }

    static String getBillingStatus(GooglePayManager payManager) {
        return payManager.billingStatus;
    }

    static String getOrderJson(GooglePayManager payManager, String uluOrderId, String googleOrderId) {
        return payManager.buildOrderJson(uluOrderId, googleOrderId);
    }

    static CompleteListener getCheckOrderListenerImpl(GooglePayManager payManager) {
        return payManager.checkOrderListenerImpl;
    }

    /**
     * ConsumeListener compares the pay strategy with checkOrderListenerImpl to decide whether to
     * report a failure.
     */
    static CompleteListener getPayStrategy(GooglePayManager payManager) {
        return payManager.payStrategy;
    }

    static CompleteListener getOrderStatusListener(GooglePayManager payManager){
        // After the last restored purchase is consumed the flow goes on.
        return payManager.restored.isEmpty() ? payManager.payStrategy : payManager::restoreNext;
    }

    static InitListener getOrderCallback(GooglePayManager payManager) {
        return payManager.orderCallback;
    }

    static boolean setPurchaseRestored(GooglePayManager payManager, boolean restored) {
        payManager.purchaseRestored = restored;
        return restored;
    }

    static void notifyPayFail(GooglePayManager payManager, String debugMessage) {
        payManager.onPayFail(debugMessage);
    }

    static void buildVerifyParams(GooglePayManager manager, Purchase purchase) {
        manager.buildVerifyParams(purchase);
    }

    static void cancelPay(GooglePayManager payManager) {
        payManager.cancelPay();
    }

    static CheckOrderStatus setCheckOrderStatus(GooglePayManager payManager, CheckOrderStatus orderStatus) {
        payManager.checkOrderStatus = orderStatus;
        return orderStatus;
    }

    static CheckOrderStatus getCheckOrderStatus(GooglePayManager payManager) {
        return payManager.checkOrderStatus;
    }

    /**
     * 拼接订单校验参数
     *
     * @param purchase 商品信息
     */
    private void buildVerifyParams(Purchase purchase) {
        params = new JSONObject();
        try {
            params.put("gameId", UluHelper.getClientId());
            // The timestamp is kept in the field and used again for the signature below.
            params.put("timestamp", timestamp = System.currentTimeMillis());
            // A purchase restored at a new start goes with the order id stored with it (setPayOrders)
            params.put("orderId", UluHelper.getGoogleOrderId().equals(purchase.getOrderId()) ? UluHelper.getUluOrderId() : orderId);
            params.put("googleOrderId", purchase.getOrderId());
            params.put("purchaseData", purchase.getOriginalJson());
            // The signature is put last, so sign gets every other field together with the same
            // timestamp.
            params.put("signature", SignUtils.sign(params,timestamp));
        } catch (Exception e) {
            // On any error, params keeps only the fields put so far.
            e.printStackTrace();
        }
    }

    private String buildOrderJson(String uluOrderId, String googleOrderId) {

        // The result stays empty if the JSON cannot be built.
        String orderJson = "";

        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null order id leaves
            // uluOrderId out of the JSON.
            object.put("uluOrderId", uluOrderId);
            object.put("googleOrderId", googleOrderId);

            orderJson = object.toString();
        } catch (JSONException e) {

        }

        return orderJson;
    }
}
