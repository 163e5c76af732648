package com.mitetor.samsungpay;

import android.app.Activity;
import android.text.TextUtils;

import com.mitetor.BasePayManager;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckOrderStatus;
import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.uluinterface.ProductVoQueryListener;
import com.mitetor.uluinterface.ProgressListener;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Samsung IAP on top of BasePayManager. The order id goes with the purchase as its pass-through
 * parameter and comes back in the owned item for the server check.
 */
public class SamsungPayManager extends BasePayManager implements ProductVoQueryListener {

    private static SamsungPayManager instance;
    private IapHelper iapHelper;
    // The purchase to check and consume: the first owned item, or the one just paid.
    private OwnedProductVo ownedProduct;

    public static SamsungPayManager getInstance() {
        if (instance == null) {
            instance = new SamsungPayManager();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, FullScreenDialog progressDialog) {
        super.init(activity, progressDialog);
        iapHelper = IapHelper.getInstance(activity);
        // Samsung IAP binds to its service on each call, so there is no connection to wait for.
        orderCallback.onInitSuccess();
    }

    @Override
    public void onStop() {
        storeChannelId = "4";
        checkOrderPath = HttpUtils.samsungPayPath;
    }

    @Override
    public void onQueryComplete() {
        iapHelper.getOwnedList("item", new OwnedListListener(this));
    }

    @Override
    public void onProductsReady() {
        iapHelper.getProductsDetails(TextUtils.join(",", productIds), new ProductDetailsListener(this, this));
    }

    @Override
    public void onQuerySuccess(List<ProductVo> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            productListener.onQueryFail("商品id不存在");
            return;
        }
        // The top-level amount and currency come from the first item, as with Google.
        payAmount = BigDecimal.valueOf(itemList.get(0).getItemPrice());
        currency = itemList.get(0).getCurrencyCode();
        for (ULUProduct product : products) {
            for (ProductVo vo : itemList) {
                if (vo.getItemId().equals(product.getStoreProductId())) {
                    product.setPayAmount(BigDecimal.valueOf(vo.getItemPrice()));
                    product.setPayCurrency(vo.getCurrencyCode());
                    product.setDisplayPrice(vo.getItemPriceString());
                    break;
                }
            }
        }
        productListener.onQuerySuccess(products);
    }

    @Override
    public void onQueryFail(String e) {
        productListener.onQueryFail(e);
    }

    /**
     * 发起支付; the result arrives in PaymentListener.
     */
    @Override
    public void onDestroy() {
        iapHelper.startPayment(productIds.get(0), orderId, new PaymentListener(this));
    }

    @Override
    public void onResume() {
        // A purchase waiting (owned or just paid) goes to the server check; else the strategy
        // goes on with nothing pending.
        if (checking) {
            requestOrder(params.toString());
        } else {
            queryStrategy.onStart();
        }
    }

    /**
     * 消耗商品; the result arrives in ConsumeListener.
     */
    @Override
    public void onCancel() {
        iapHelper.consumePurchasedItems(ownedProduct.getPurchaseId(), new ConsumeListener(this));
    }

    @Override
    public void release() {
        iapHelper.dispose();
    }

    /**
     * These static accessors let the listener classes in this package reach private and inherited
     * state.
     */
    static String getLogTag(SamsungPayManager m) {
        return m.logTag;
    }

    static CheckOrderStatus getCheckOrderStatus(SamsungPayManager m) {
        return m.checkOrderStatus;
    }

    static void setCheckOrderStatus(SamsungPayManager m, CheckOrderStatus status) {
        m.checkOrderStatus = status;
    }

    static ULUcheckOrderListenter getCheckOrderListener(SamsungPayManager m) {
        return m.checkOrderListener;
    }

    static void setChecking(SamsungPayManager m, boolean flag) {
        m.checking = flag;
    }

    static void setOwnedProduct(SamsungPayManager m, OwnedProductVo vo) {
        m.ownedProduct = vo;
    }

    static OwnedProductVo getOwnedProduct(SamsungPayManager m) {
        return m.ownedProduct;
    }

    /**
     * Builds the server check body of the owned item; the signature is put last, over the same
     * timestamp.
     */
    static void buildCheckParams(SamsungPayManager m, OwnedProductVo vo) {
        try {
            m.params = new JSONObject();
            long timestamp = System.currentTimeMillis();
            m.params.put("gameId", UluHelper.getClientId());
            m.params.put("timestamp", timestamp);
            m.params.put("orderId", vo.getPassThroughParam());
            m.params.put("purchaseId", vo.getPurchaseId());
            m.params.put("paymentId", vo.getPaymentId());
            m.params.put("purchaseData", vo.getJsonString());
            m.params.put("signature", SignUtils.sign(m.params, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The consume's result goes to payStrategy; the owned-list result to queryStrategy.
    static CompleteListener getPayStrategy(SamsungPayManager m) {
        return m.payStrategy;
    }

    static ProgressListener getQueryStrategy(SamsungPayManager m) {
        return m.queryStrategy;
    }

    static void handleUserCancel(SamsungPayManager m) {
        m.cancelPay();
    }

    static void reportPayFail(SamsungPayManager m, String message) {
        m.onPayFail(message);
    }
}
