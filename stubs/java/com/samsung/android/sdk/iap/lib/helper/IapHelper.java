// Stand-in for Samsung's in-app purchase SDK (Samsung IAP), which no registry here serves: the
// helper that reaches the Galaxy Store on this device. It sells the products of the backend stand-in's
// data at Samsung's prices (stubstore.StoreCatalog); each request answers through its listener, on
// the main thread, and a payment as a player who cancelled (code 1): nothing is ever paid. Only a
// test, through setTestStore, makes the store sell its own products and pay with its purchase.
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

import stubstore.StoreCatalog;

public class IapHelper {
    private static final String TAG = "Galaxy Store";
    private static final int ERROR_NONE = 0;
    private static final int PAYMENT_IS_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = -2;
    private static final int CHANNEL = 4; // Samsung's pay channel in the backend stand-in's data
    private static IapHelper instance;

    // What a test's store sells and the purchase it answers with; by default the catalog's, and none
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

    private static List<ProductVo> products() throws JSONException {
        if (testProducts != null) {
            return testProducts;
        }
        List<ProductVo> products = new ArrayList<>();
        for (JSONObject product : StoreCatalog.products(CHANNEL)) {
            products.add(new ProductVo(new JSONObject().put("itemId", product.getString("id")).put("isConsumable", true)
                    .put("itemPrice", Double.parseDouble(product.getString("price"))).put("itemPriceString", product.getString("mark") + product.getString("price"))
                    .put("currencyCode", product.getString("currency")).toString()));
        }
        return products;
    }

    private static ErrorVo none() {
        return new ErrorVo(ERROR_NONE, "");
    }

    /** itemIds: the ids asked for, separated by commas. */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> products = new ArrayList<>();
        final ErrorVo error;
        synchronized (IapHelper.class) {
            error = none();
            List<String> ids = Arrays.asList(itemIds.split(","));
            try {
                for (ProductVo product : products()) {
                    if (ids.contains(product.getItemId())) {
                        products.add(product);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder sold = new StringBuilder();
        for (ProductVo product : products) {
            sold.append(' ').append(product.getItemId()).append(' ').append(product.getItemPriceString());
        }
        Log.i(TAG, "products [" + itemIds + "] sold:" + sold);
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
            error = none();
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
        Log.i(TAG, "purchases owned: " + owned.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(error, owned);
            }
        });
    }

    public void startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        final ErrorVo error;
        final PurchaseVo purchase;
        synchronized (IapHelper.class) {
            if (testPurchase != null) {
                // The purchase carries the pass-through the app passed, as the store keeps it
                testPurchase = withPassThrough(testPurchase, passThroughParam);
                testPurchaseOwned = true;
                error = none();
                purchase = testPurchase;
            } else {
                error = new ErrorVo(PAYMENT_IS_CANCELED, "Payment canceled");
                purchase = null;
            }
        }
        Log.i(TAG, "payment for " + itemId + ", pass-through " + passThroughParam + ": " + (purchase == null ? "cancelled by the player" : "paid"));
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
            error = none();
            for (String id : purchaseIds.split(",")) {
                boolean owned = testPurchaseOwned && id.equals(testPurchase.getPurchaseId());
                if (owned) {
                    testPurchaseOwned = false;
                }
                consumed.add(new ConsumeVo(id, owned ? ERROR_NONE : ITEM_NOT_OWNED));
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
