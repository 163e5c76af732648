package com.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitetor.googlepay.GooglePayManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import stubstore.StoreCatalog;

/**
 * A stand-in for the Play Store, which this device lacks: the billing client of the Google manager,
 * connected, selling the SKUs it is given and keeping each purchase until it is consumed. The
 * device's own (device(), which each start connects) sells the backend stand-in's products, and its
 * player cancels every purchase at once. A test's store leaves a purchase open: it is paid only on
 * the test's own call (buy), through the listener that the game gave the billing library.
 */
final class PlayStore extends BillingClient {
    static final int OK = BillingResponseCode.OK;
    private static final String TAG = "Play Store";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<SkuDetails> skus = new ArrayList<>();
    private PurchasesUpdatedListener listener;
    /** The purchases not yet consumed. */
    final List<Purchase> owned = new ArrayList<>();
    /** How many purchase screens the game opened. */
    int launched;
    private boolean cancels;

    PlayStore(String... skuJson) throws Exception {
        for (String sku : skuJson) skus.add(new SkuDetails(sku));
    }

    /** The device's Play Store: the backend stand-in's products at Google's prices (stubstore.StoreCatalog). */
    static PlayStore device() throws Exception {
        List<String> skus = new ArrayList<>();
        for (JSONObject p : StoreCatalog.products(2)) {
            skus.add(new JSONObject().put("productId", p.getString("id")).put("type", "inapp").put("price", p.getString("mark") + p.getString("price"))
                    .put("price_amount_micros", new BigDecimal(p.getString("price")).movePointRight(6).longValueExact()).put("price_currency_code", p.getString("currency")).toString());
        }
        PlayStore store = new PlayStore(skus.toArray(new String[0]));
        store.cancels = true;
        return store;
    }

    /** Becomes the Google manager's billing client, connected as the library's client is at init. */
    PlayStore connect() throws Exception {
        GooglePayManager google = GooglePayManager.getInstance();
        listener = ReflectionHelpers.getField(google, "purchaseListener");
        ReflectionHelpers.setField(google, "billingClient", this);
        Class<?> state = Class.forName("com.mitetor.googlepay.BillingStateListener");
        startConnection((BillingClientStateListener) ReflectionHelpers.callConstructor(state, ReflectionHelpers.ClassParameter.from(GooglePayManager.class, google)));
        return this;
    }

    /** A Google purchase as the library reads it. */
    static Purchase purchase(String googleOrderId, String sku, String accountId, String token) throws Exception {
        JSONObject json = new JSONObject().put("orderId", googleOrderId).put("productId", sku).put("purchaseState", 0)
                .put("purchaseToken", token).put("obfuscatedAccountId", accountId).put("acknowledged", false);
        return new Purchase(json.toString(), "");
    }

    /** The test's own call: the player paid, the store keeps the purchase and hands it to the game. */
    void buy(Purchase purchase) {
        owned.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(result(OK), Collections.singletonList(purchase)));
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == OK ? "" : "item not owned").build();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(OK));
    }

    @Override
    public void endConnection() {
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "purchases owned: " + owned.size());
        return new Purchase.PurchasesResult(result(OK), new ArrayList<>(owned));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        StringBuilder sold = new StringBuilder();
        for (SkuDetails sku : skus) {
            if (params.getSkusList().contains(sku.getSku())) {
                found.add(sku);
                sold.append(' ').append(sku.getSku()).append(' ').append(sku.getPrice());
            }
        }
        Log.i(TAG, "products " + params.getSkusList() + " sold:" + sold);
        main.post(() -> detailsListener.onSkuDetailsResponse(result(OK), found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched++;
        Log.i(TAG, "purchase of " + params.zzj().get(0).getSku() + ": " + (cancels ? "cancelled by the player" : "open"));
        if (cancels) main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean had = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> consumeListener.onConsumeResponse(result(had ? OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    // What the game does not call
    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }
}
