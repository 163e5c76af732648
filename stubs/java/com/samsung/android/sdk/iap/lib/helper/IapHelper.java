// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: the
// helper that reaches the Galaxy Store. No Galaxy Store is on this device, so each request answers
// through its listener, on the main thread: a payment as cancelled (code 1), every other request
// with an error. Only a test, through setTestStore, makes the store answer with its products and
// purchase.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapHelper {
    private static final String TAG = "IapHelper";
    private static final int ERROR_NONE = 0;
    private static final int PAYMENT_IS_CANCELED = 1;
    private static final int ERROR_SERVICE_UNAVAILABLE = -1;
    private static final int ITEM_NOT_OWNED = -2;
    private static final String UNAVAILABLE = "Galaxy Store is not available on this device";
    private static IapHelper instance;

    // What a test's store sells and the purchase it answers with; none by default
    private static List<ProductVo> testProducts;
    private static PurchaseVo testPurchase;
    private static boolean testPurchaseOwned;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** For tests only: the store answers, selling these products and paying with this purchase. */
    public static synchronized void setTestStore(List<ProductVo> products, PurchaseVo purchase) {
        testProducts = products;
        testPurchase = purchase;
        testPurchaseOwned = false;
    }

    private static boolean storeHere() {
        return testProducts != null || testPurchase != null;
    }

    private static ErrorVo error(boolean ok) {
        return ok ? new ErrorVo(ERROR_NONE, "") : new ErrorVo(ERROR_SERVICE_UNAVAILABLE, UNAVAILABLE);
    }

    /** itemIds: the ids asked for, separated by commas. */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> products = new ArrayList<>();
        final ErrorVo error;
        synchronized (IapHelper.class) {
            error = error(storeHere());
            if (testProducts != null) {
                List<String> ids = Arrays.asList(itemIds.split(","));
                for (ProductVo product : testProducts) {
                    if (ids.contains(product.getItemId())) {
                        products.add(product);
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetProducts(error, products);
            }
        });
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> owned = new ArrayList<>();
        final ErrorVo error;
        synchronized (IapHelper.class) {
            error = error(storeHere());
            if (testPurchaseOwned) {
                OwnedProductVo product = new OwnedProductVo();
                product.setItemId(testPurchase.getItemId());
                product.setPurchaseId(testPurchase.getPurchaseId());
                product.setPaymentId(testPurchase.getOrderId());
                product.setPassThroughParam(testPurchase.getPassThroughParam());
                product.setJsonString(testPurchase.getJsonString());
                owned.add(product);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(error, owned);
            }
        });
    }

    public void startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        Log.i(TAG, "payment for " + itemId + ", pass-through " + passThroughParam);
        final ErrorVo error;
        final PurchaseVo purchase;
        synchronized (IapHelper.class) {
            if (testPurchase != null) {
                // The purchase carries the pass-through the app passed, as the store keeps it
                testPurchase = withPassThrough(testPurchase, passThroughParam);
                testPurchaseOwned = true;
                error = error(true);
                purchase = testPurchase;
            } else {
                error = new ErrorVo(PAYMENT_IS_CANCELED, "Payment canceled: " + UNAVAILABLE);
                purchase = null;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(error, purchase);
            }
        });
    }

    private static PurchaseVo withPassThrough(PurchaseVo purchase, String passThroughParam) {
        try {
            return new PurchaseVo(new JSONObject(purchase.getJsonString()).put("passThroughParam", passThroughParam).toString());
        } catch (JSONException e) {
            return purchase;
        }
    }

    /** purchaseIds: the purchases to consume, separated by commas. */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        final ErrorVo error;
        synchronized (IapHelper.class) {
            error = error(storeHere());
            if (storeHere()) {
                for (String id : purchaseIds.split(",")) {
                    boolean owned = testPurchaseOwned && id.equals(testPurchase.getPurchaseId());
                    if (owned) {
                        testPurchaseOwned = false;
                    }
                    consumed.add(new ConsumeVo(id, owned ? ERROR_NONE : ITEM_NOT_OWNED));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchasedItems(error, consumed);
            }
        });
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
