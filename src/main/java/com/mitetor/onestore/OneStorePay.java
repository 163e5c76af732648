/*
 * Drives in-app purchases through the OneStore PurchaseClient as a lazily created singleton. init
 * builds the client with this object as the purchase-update listener and starts a connection.
 * OneStoreSetupListener turns the connection outcome into verifySetup, a login flow, an update
 * flow or an init failure. onProductsReady fetches product details, which come back through
 * OneStoreProductDetailsListener to onQuerySuccess and price the ULUProduct list in KRW, and
 * onQueryComplete lists existing purchases for OneStorePurchasesListener. A verified purchase
 * becomes signed order JSON in params, and with checking set, onResume sends it through
 * requestOrder.
 */
package com.mitetor.onestore;

import android.app.Activity;
import android.content.Intent;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.mitetor.BasePayManager;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckOrderStatus;
import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.uluinterface.InitListener;
import com.mitetor.uluinterface.ProductDetailQueryListener;
import com.mitetor.uluinterface.ProgressListener;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePay extends BasePayManager implements ProductDetailQueryListener, PurchasesUpdatedListener {

    /**
     * Holds the last purchase seen, written by onPurchasesUpdated and setPurchaseData. onCancel
     * consumes whichever purchase is stored here.
     */
    public PurchaseData purchaseData;

    /** 单例模式 */
    public static OneStorePay instance;

    /**
     * The listener fields below capture this instance when it is constructed, so each listener
     * works on the object that created it.
     */
    public static OneStorePay getInstance() {

        if (null == instance) {
            instance = new OneStorePay();
        }

        return instance;
    }

    /**
     * Static accessors like this one let the listener classes read and write the manager's state.
     * Each setter returns the value it stored.
     */
    public static CheckOrderStatus setCheckOrderStatus( OneStorePay payment, CheckOrderStatus status ) {
        payment.checkOrderStatus = status;
        return status;
    }

    /**
     * Passed to every startConnection call, so each reconnect reuses this one setup listener.
     */
    public PurchaseClientStateListener stateListener = new OneStoreSetupListener( this );
    /**
     * Writes checking, which onResume uses to decide whether to send the order.
     */
    public static boolean setChecking( OneStorePay payment, boolean status ) {
        payment.checking = status;
        return status;
    }

    public PurchasesListener purchasesListener = new OneStorePurchasesListener( this );

    public ConsumeListener consumeListener = new OneStoreConsumeListener( this );

    /**
     * The stored id comes from a purchase's developer payload and is sent back as the developer
     * payload when a purchase flow is launched.
     */
    public static String setOrderId( OneStorePay payment, String developerPayload ) {
        payment.orderId = developerPayload;
        return developerPayload;
    }

    @Override
    public void init(Activity activity, FullScreenDialog progressDialog) {
        super.init( activity, progressDialog );
        Logger.getInstance().debug( logTag, "ULUOneStorePay pay int " );
        // Currency is fixed to KRW, matching the currency onQuerySuccess sets on each product.
        currency = "KRW";

        // Registering this object as the listener routes every purchase-flow result to
        // onPurchasesUpdated.
        client = PurchaseClient.newBuilder( activity )
                               .setListener( this )
                               .setBase64PublicKey( PurchaseSignatureVerifier.getPublicKey() )
                               .build();

        // This must follow the build because startConnection uses client. The setup outcome
        // arrives at stateListener.
        startConnection();
    }

    public PurchaseClient client;

    @Override
    public void onDestroy() {

        String productId = productIds.get( 0 );

        PurchaseFlowParams purchaseFlowParams =
            PurchaseFlowParams.newBuilder()
                              .setProductId( productId )
                              .setProductName( "" )
                              .setProductType( "inapp" )
                              .setDeveloperPayload( orderId )
                              .build();
        // 启动购买流程，结果通过 onPurchasesUpdated 回调

        client.launchPurchaseFlow( activity, purchaseFlowParams );
    }

    @Override
    public void release() {
        // Assumes init has already built client.
        client.endConnection();
    }

    /**
     * 启动客户端连接
     */
    private void startConnection() {
        client.startConnection( stateListener );   //启动客户端连接以执行初始化。客户端在连接结束后回调stateListener
    }

    /**
     * Called by OneStoreSetupListener after a successful setup.
     */
    public static void runSetupCheck( OneStorePay payment ) {
        payment.verifySetup();
    }

    /**
     * 此方法在初始化后执行，检测客户端是否可用
     */
    private void verifySetup() {

        // A null client is reported as init failure to orderCallback, the same listener
        // getOrderCallback returns.
        if (client == null) {
            Logger.getInstance().debug( logTag, "PurchaseClient is not initialized" );
            orderCallback.onInitFail( " checkBillingSupportedAndLoadPurchases PurchaseClient is not initialized" );
            return;
        }

        orderCallback.onInitSuccess();
    }

    public static void startLoginFlow( OneStorePay payment ) {
        payment.launchLoginFlow();
    }

    /**
     * The setup, login and update listeners call this to start a fresh connection.
     */
    public static void connectClient( OneStorePay payment ) {
        payment.startConnection();
    }

    /**
     * 当用户未登录时，将启动此方法
     */
    private void launchLoginFlow() {
        // The login result goes to OneStoreLoginListener, which restarts the connection after a
        // login.
        client.launchLoginFlowAsync( activity, new OneStoreLoginListener( this ) );
    }

    /**
     * 应用版本过低触发此方法
     */
    private void launchUpdateFlow() {
        // The result reaches OneStoreConnectListener, which reconnects only on success.
        client.launchUpdateOrInstallFlow( activity, new OneStoreConnectListener( this ) );
    }

    public static void onUpdateRequired( OneStorePay payment ) {
        payment.launchUpdateFlow();
    }

    @Override
    public void onCancel() {

        // Without a client, nothing is consumed and no listener is called.
        if (client == null) {
            Logger.getInstance().debug( logTag, "PurchaseClient is not initialized" );
            return;
        }

        /* 通过消耗方法修改状态为已消耗 */

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                          .setPurchaseData( purchaseData ).build();

        // Consumes the purchase held in purchaseData, and OneStoreConsumeListener handles the
        // result.
        client.consumeAsync( consumeParams, consumeListener );
    }

    @Override
    public void onQueryFail(String error) {
        productListener.onQueryFail( error );
    }

    public static ProgressListener getQueryStrategy( OneStorePay payment ) {
        return payment.queryStrategy;
    }

    public static CheckOrderStatus getCheckOrderStatus( OneStorePay payment ) {
        return payment.checkOrderStatus;
    }

    public static ULUcheckOrderListenter getCheckOrderListener( OneStorePay payment ) {
        return payment.checkOrderListener;
    }

    public static CompleteListener getPayStrategy( OneStorePay payment ) {
        return payment.payStrategy;
    }

    public static void reportFailure( OneStorePay payment, String errorMessage ) {
        payment.onPayFail( errorMessage );
    }

    @Override
    public void onQueryComplete() {
        // Existing in-app purchases come back to OneStorePurchasesListener.
        client.queryPurchasesAsync( "inapp", purchasesListener );

    }

    public static InitListener getOrderCallback( OneStorePay payment ) {
        return payment.orderCallback;
    }

    /**
     * 执行商品查询，以获取可在 OneStore 上提供的项目列表。
     */
    @Override
    public void onProductsReady() {

        // Passes productIds as a new ArrayList with this object as the listener, so the results
        // end in onQuerySuccess or onQueryFail.
        queryProductDetails( new ArrayList<>( productIds ), this );
    }

    /**
     * 查询商品详情
     *
     * @param productIds    商品id 集合
     */
    public void queryProductDetails(ArrayList<String> productIds, ProductDetailQueryListener listener) {
        // Reading element 0 for the log throws on an empty list before any query is sent.
        Logger.getInstance().debug( OneStorePay.class.getSimpleName(), "uluGooglePay==" + productIds.get( 0 ) );
        //接口获取开发者后台商品信息
        ProductDetailsParams queryProductDetailsParams = ProductDetailsParams.newBuilder().
                                                                                              setProductIdList( productIds ).
                                                                                              setProductType( "inapp" ).
                                                                                              build();

        /*按已注册的产品 Id查询配置和价格信息*/
        client.queryProductDetailsAsync( queryProductDetailsParams, new OneStoreProductDetailsListener( this, listener ) );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPurchasesUpdated(@androidx.annotation.NonNull IapResult iapResult,
                                   List<PurchaseData> purchaseDataList) {
        //验证收款通知
        if (iapResult.isSuccess() && (purchaseDataList != null)) {
            // Each purchase is checked in turn. this.purchaseData ends up holding the last one,
            // and every valid purchase sends its own order.
            for (PurchaseData purchaseData : purchaseDataList) {

                this.purchaseData = purchaseData;
                //使用公钥验证收据
                boolean valid = PurchaseSignatureVerifier.verify(
                    purchaseData.getOriginalJson(),
                    purchaseData.getSignature()
                                                                );
                // Only a signature that PurchaseSignatureVerifier accepts leads to an order
                // request. checking is set before onResume so that onResume takes the requestOrder
                // branch.
                if (valid) {
                    checking = true;
                    buildOrderJson( this.purchaseData );
                    onResume();
                } else {
                    onPayFail( "signature_invalid" );
                }
            }

        } else if (iapResult.getResponseCode() == 11) {
            // Reached whenever the result is not a success with a list. Code 11 starts the update
            // flow, and every other case, including a success with a null list, reports failure.
            launchUpdateFlow();
        } else {
            onPayFail( "launchPurchaseFlowAsync onError22, " + iapResult.toString() );
        }
    }

    @Override
    public void onQuerySuccess(List<ProductDetail> productDetails) {

        // An empty list is reported as a query failure with a message saying the product id does
        // not exist.
        if (productDetails.size() > 0) {

            // payAmount is set only when exactly one product comes back. With several, it keeps
            // its earlier value.
            if (productDetails.size() == 1) {
                this.payAmount = new BigDecimal( productDetails.get( 0 ).getPrice() );
            }

            for (ProductDetail productDetail : productDetails) {

                for (ULUProduct product : this.products) {

                    // Every ULUProduct whose store id matches gets the price, and a product with
                    // no matching detail keeps its old values.
                    if (productDetail.getProductId().equals( product.getStoreProductId() )) {

                        product.setPayAmount( new
                                                  BigDecimal( productDetail.getPrice() )
                        );
                        product.setPayCurrency( "KRW" );
                        // toPlainString avoids exponent notation, so a price string of "1E+3"
                        // shows as "₩1000" and "1100" shows as "₩1100". A price that is not a
                        // number makes the BigDecimal constructor throw NumberFormatException.
                        product.setDisplayPrice( "₩" + new BigDecimal( productDetail.getPrice() ).toPlainString() );
                    }
                }
            }

            // The whole products list is passed on, including products that matched nothing.
            productListener.onQuerySuccess( products );

        } else {
            productListener.onQueryFail( "商品id不存在" );
        }

    }

    @Override
    public void onResume() {
        // checking is set only after buildOrderJson has filled params, so the order can be sent.
        // Otherwise the query strategy starts over.
        if (checking) {
            requestOrder( params.toString() );
        } else {
            queryStrategy.onStart();
        }
    }

    @Override
    public void onStop() {
        storeChannelId = "3";
        checkOrderPath = HttpUtils.oneStorePayPath;
    }

    public static PurchaseData setPurchaseData( OneStorePay payment, PurchaseData purchaseData ) {
        payment.purchaseData = purchaseData;
        return purchaseData;
    }

    public static PurchaseData getPurchaseData( OneStorePay payment ) {
        return payment.purchaseData;
    }

    /**
     * 组成请求服务器的json数据
     *
     * @param purchase
     */
    public void buildOrderJson(PurchaseData purchase) {

        try {
            // Each call starts a fresh object, so fields from an earlier purchase never linger.
            params = new JSONObject();
            params.put( "gameId", UluHelper.getClientId() );
            long timestamp = System.currentTimeMillis();
            params.put( "timestamp", timestamp );
            params.put( "purchaseData", purchase.getPurchaseToken() );
            params.put( "orderId", purchase.getDeveloperPayload() );//购买时设置的开发者有效负载，即订单号
            params.put( "purchaseId", purchase.getPurchaseId() );
            params.put( "packageName", purchase.getPackageName() );
            params.put( "oneStoreOrderId", purchase.getOrderId() );
            // The signature is computed over the fields already in params using the same
            // timestamp. It is added last, so it is not part of its own input.
            params.put( "signature", SignUtils.sign( params, timestamp ) );
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, leaving params only partly filled.
            e.printStackTrace();
        }
    }

}
