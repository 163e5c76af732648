// Stand-in for ONE store's in-app purchase SDK (com.gaa.sdk.iap), which no registry here serves:
// the client of the store on this device. It connects, and sells the products of the backend
// stand-in's data at ONE store's prices (stubstore.StoreCatalog); each request answers through its
// listener, on the main thread, and a purchase as a player who cancelled: nothing is ever paid. Only a
// test, through setTestStore, makes the store sell its own products and buy with its purchase.
package com.gaa.sdk.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import stubstore.StoreCatalog;

public class PurchaseClient {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_SERVICE_UNAVAILABLE = 2;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String TAG = "ONE store";
    private static final String UNAVAILABLE = "ONE store service is not connected";
    private static final int CHANNEL = 3; // ONE store's pay channel in the backend stand-in's data

    // What a test's store sells and the purchase it answers with; by default the catalog's, and none
    private static List<ProductDetail> testProducts;
    private static PurchaseData testPurchase;
    private static boolean testPurchaseOwned;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private PurchaseClient(Builder builder) {
        listener = builder.listener;
    }

    /** For tests only: the store answers, selling these products and buying with this purchase. */
    public static synchronized void setTestStore(List<ProductDetail> products, PurchaseData purchase) {
        testProducts = products;
        testPurchase = purchase;
        testPurchaseOwned = false;
    }

    private static List<ProductDetail> products() {
        if (testProducts != null) {
            return testProducts;
        }
        List<ProductDetail> products = new ArrayList<>();
        try {
            for (JSONObject product : StoreCatalog.products(CHANNEL)) {
                products.add(new ProductDetail(new JSONObject().put("productId", product.getString("id")).put("price", product.getString("price")).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return products;
    }

    private static IapResult result(boolean ok) {
        return ok ? new IapResult(RESULT_OK, "OK") : new IapResult(RESULT_SERVICE_UNAVAILABLE, UNAVAILABLE);
    }

    /**
     * The context is ignored here, while the real client uses it to reach the ONE store service on
     * the device.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The connection here always succeeds at once and onServiceDisconnected is never called,
     * unlike the real client, which binds to the ONE store service and can fail or lose it.
     */
    public void startConnection(final PurchaseClientStateListener stateListener) {
        final IapResult result = result(true);
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * No login screen is shown, and the answer is always OK, whereas the real flow asks the player
     * to log in to ONE store.
     */
    public void launchLoginFlowAsync(Context context, final IapResultListener resultListener) {
        final IapResult result = result(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onResponse(result);
            }
        });
    }

    /**
     * Nothing is installed or updated; this only answers OK as the login flow does.
     */
    public void launchUpdateOrInstallFlow(Context context, final IapResultListener resultListener) {
        launchLoginFlowAsync(context, resultListener);
    }

    public void launchPurchaseFlow(Context context, PurchaseFlowParams params) {
        final IapResult result;
        final List<PurchaseData> purchases = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            if (connected && testPurchase != null) {
                result = result(true);
                // The purchase carries the payload the app passed, as the store keeps it
                testPurchase = withPayload(testPurchase, params.developerPayload);
                testPurchaseOwned = true;
                purchases.add(testPurchase);
            } else {
                result = connected ? new IapResult(RESULT_USER_CANCELED, "the player cancelled the purchase") : result(false);
            }
        }
        Log.i(TAG, "purchase of " + params.productId + " for " + params.developerPayload + ": " + (purchases.isEmpty() ? result.getMessage() : "paid"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private static PurchaseData withPayload(PurchaseData purchase, String payload) {
        try {
            return new PurchaseData(new JSONObject(purchase.getOriginalJson()).put("developerPayload", payload).toString(), purchase.getSignature());
        } catch (JSONException e) {
            return purchase;
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeListener consumeListener) {
        final IapResult result;
        synchronized (PurchaseClient.class) {
            if (connected && testPurchaseOwned && params.purchaseData == testPurchase) {
                testPurchaseOwned = false;
                result = result(true);
            } else {
                result = connected ? new IapResult(RESULT_ITEM_NOT_OWNED, "the purchase is not owned") : result(false);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.purchaseData);
            }
        });
    }

    /**
     * The product type is ignored, so any owned test purchase is listed whatever type is asked
     * for.
     */
    public void queryPurchasesAsync(String productType, final PurchasesListener purchasesListener) {
        final IapResult result = result(connected);
        final List<PurchaseData> purchases = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            if (connected && testPurchaseOwned) {
                purchases.add(testPurchase);
            }
        }
        Log.i(TAG, "purchases owned: " + purchases.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * The product type is ignored here; only the id list selects products.
     */
    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener detailsListener) {
        final IapResult result = result(connected);
        final List<ProductDetail> details = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            if (connected) {
                for (ProductDetail detail : products()) {
                    if (params.productIdList.contains(detail.getProductId())) {
                        details.add(detail);
                    }
                }
            }
        }
        StringBuilder sold = new StringBuilder();
        for (ProductDetail detail : details) {
            sold.append(' ').append(detail.getProductId()).append(' ').append(detail.getPrice());
        }
        Log.i(TAG, "products " + params.productIdList + " sold:" + sold);
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(result, details);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The key is dropped, so no purchase signature is checked here, unlike the real client,
         * which keeps it to verify purchases.
         */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
