/*
 * Each test here drives one payment path end to end. It logs the game in on a channel and prepares
 * the store's side first: Samsung and OneStore through setTestStore, Google Play through a
 * connected PlayStore. It then issues a pay, check-order or product-list request, and compares the
 * listener's text with the order's state on the backend. The assertions expect each test's orders
 * to be numbered from OD00000001, so a second order in the same test is OD00000002.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.mitetor.googlepay.GooglePayManager;
import com.mitetor.onestore.OneStorePay;
import com.mitetor.onestore.OneStoreSetupListener;
import com.mitetor.samsungpay.OwnedListListener;
import com.mitetor.samsungpay.PaymentListener;
import com.mitetor.samsungpay.SamsungPayManager;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.UluHelper;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubserver.BackendServer;

/**
 * The pay jobs of test pay (channel 0) and the stores (2 Google Play, 3 OneStore, 4 Samsung), as a
 * game calls ULUManager, against the backend stand-in: each result is what the game's listener got.
 */
public class StorePayJobsTest extends PayTest {
    /**
     * Both a refused pay and a check the server refuses end with this text, so several assertions
     * compare only the suffix after the order part.
     */
    private static final String FAILED = "The network is unavailable. Please try again."; // the code's message for a refusal

    @Test
    public void job1TestPayIsPaidByTheServerAndAnUnknownProductIsRefused() throws Exception {
        loggedIn(0);
        pay("gem_60");
        assertEquals("paid OD00000001", result());
        assertEquals("PAID", BackendServer.orderState("OD00000001"));
        // An unknown product is refused before any order is stored, as the null state of the next
        // number, OD00000002, shows.
        pay("gem_999");
        assertTrue(result().endsWith(": " + FAILED));
        assertEquals(null, BackendServer.orderState("OD00000002"));
    }

    @Test
    public void job2GooglePlayPaysWithAPurchaseTheServerVerified() throws Exception {
        loggedIn(2);
        PlayStore store = new PlayStore(SKU).connect();
        pay("gem_60");
        // The pay opens the store's flow on its own; waiting for launched to reach 1 keeps the
        // purchase below from arriving before that launch.
        assertTrue(GameHost.until(() -> store.launched == 1));
        // The purchase's account is the md5 hex of the current uid, so it matches the player who
        // placed the order.
        store.buy(PlayStore.purchase("GPA.1", "gem_60", UluHelper.md5Hex(UluHelper.getUid()), "t1"));
        assertEquals("paid OD00000001", result());
        assertEquals("PAID", BackendServer.orderState("OD00000001"));
        // An empty owned list shows the purchase was consumed, which happens only after the server
        // marked the order PAID.
        assertTrue(store.owned.isEmpty()); // consumed
    }

    @Test
    public void job3SamsungPaysWithAPurchaseTheServerVerified() throws Exception {
        loggedIn(4);
        // Samsung's helper gets its catalogue and the purchase it will hand back before the pay,
        // as the test takes no store step of its own here.
        IapHelper.setTestStore(Collections.singletonList(new ProductVo(SAMSUNG_ITEM)),
                new PurchaseVo("{\"itemId\":\"gem_60\",\"isConsumable\":true,\"purchaseId\":\"sp1\",\"orderId\":\"S1\"}"));
        pay("gem_60");
        assertEquals("paid OD00000001", result());
        assertEquals("PAID", BackendServer.orderState("OD00000001"));
    }

    @Test
    public void job7CheckOrderIsFalseForTestPayAndVerifiesTheStoresUnfinishedPurchase() throws Exception {
        loggedIn(0);
        // Test pay has no store holding an unfinished purchase, so the check answers false.
        checkOrder();
        assertEquals("checked false", result());
        // OneStore is set to return a paid purchase whose signature the device cannot verify, so
        // the pay below fails and its order stays CREATED.
        PurchaseClient.setTestStore(Collections.singletonList(new ProductDetail("{\"productId\":\"gem_60\",\"price\":\"1200\"}")),
                new PurchaseData("{\"orderId\":\"ONE1\",\"productId\":\"gem_60\",\"purchaseId\":\"op1\",\"purchaseToken\":\"ot1\"}", "c2ln"));
        loggedIn(3);
        pay("gem_60"); // paid at the store, then refused on the device: no licence key to check its signature
        assertEquals("failed OD00000001: signature_invalid", result());
        assertEquals("CREATED", BackendServer.orderState("OD00000001"));
        // The check sends the store's unfinished purchase to the server, which verifies it and
        // marks the order PAID, so the answer is true.
        checkOrder();
        assertEquals("checked true", result());
        assertEquals("PAID", BackendServer.orderState("OD00000001"));
    }

    @Test
    public void job8ProductListHasTheServersPricesForTestPayAndTheStoresOwn() throws Exception {
        loggedIn(0);
        // For test pay, each product is reported as id, amount, currency and display price, all
        // taken from the server.
        productList("gem_60", "gem_330");
        assertEquals("products gem_60 0.99 USD US$0.99 gem_330 4.99 USD US$4.99", result());
        // Samsung gets a catalogue and no purchase; its list reports the store's own 1200 KRW and
        // price string instead of the server's.
        IapHelper.setTestStore(Collections.singletonList(new ProductVo(SAMSUNG_ITEM)), null);
        loggedIn(4);
        productList("gem_60");
        assertEquals("products gem_60 1200 KRW \u20a91,200", result());
    }

    @Test
    public void aPurchaseLostOnTheWayIsCheckedAtTheNextStartWithItsOrderAndEachRestoredOneIsConsumedAfterItsOwnCheck() throws Exception {
        loggedIn(2);
        PlayStore store = new PlayStore(SKU).connect();
        String account = UluHelper.md5Hex(UluHelper.getUid());
        pay("gem_60");
        assertTrue(GameHost.until(() -> store.launched == 1));
        // With nothing answering at this address, the verify request fails.
        HttpUtils.baseUrl = "http://127.0.0.1:9"; // the network drops as the player pays: the check can't get through
        store.buy(PlayStore.purchase("GPA.1", "gem_60", account, "t1"));
        // Step 1 shows the retry was scheduled; waiting for it ensures the removal below clears a
        // queued retry.
        assertTrue(GameHost.until(() -> GooglePayManager.getInstance().step == 1)); // its retry is due in 5 s
        GooglePayManager.getInstance().handler.removeCallbacksAndMessages(null); // and the process ends first
        loggedIn(2); // a new start: a new manager, with no order of its own
        store.connect();
        // This purchase has the player's account but no order behind it, so its check must fail
        // and it must stay unconsumed.
        Purchase other = PlayStore.purchase("GPA.2", "gem_330", account, "t2"); // not of any order
        store.owned.add(other);
        // The lost purchase is verified against OD00000001 and consumed, while the other is
        // refused; one refusal makes the whole check report failure.
        checkOrder();
        assertEquals("check failed: " + FAILED, result());
        assertEquals("PAID", BackendServer.orderState("OD00000001"));
        // Only the refused purchase is left owned, so each restored purchase is consumed only
        // after its own check passed.
        assertEquals(List.of(other), store.owned);
        pay("gem_60"); // the store still has the refused one: checked again first, and refused again
        // The new pay stops on the owned, refused purchase before launching anything, so no order
        // number is reported and launched stays 1.
        assertEquals("failed null: " + FAILED, result());
        assertEquals(1, store.launched);
    }

    @Test
    public void aVerifyForAnotherAccountsOrderIsRefused() throws Exception {
        loggedIn(2);
        PlayStore store = new PlayStore(SKU).connect();
        pay("gem_60");
        assertTrue(GameHost.until(() -> store.launched == 1));
        // The purchase is added as owned without a buy call, as if its result never reached the
        // game.
        store.owned.add(PlayStore.purchase("GPA.1", "gem_60", UluHelper.md5Hex(UluHelper.getUid()), "t1")); // its result lost
        MainActivity game = (MainActivity) GameHost.top();
        // Logging out, opening the login screen and waiting for the guest button switches the
        // player before the check.
        game.jniPlatformMessage("{\"key\":\"Logout\"}");
        game.jniPlatformMessage("{\"key\":\"OpenLogin\"}");
        assertTrue(GameHost.screen(), GameHost.until(() -> GameHost.screen().contains("ll_guest")));
        guest(); // another account
        // The engine getting a LoginResponse of true shows the new login finished before checking.
        engineGets("nativeGameMessage {\"LoginResponse\":\"true\"}");
        checkOrder();
        assertEquals("check failed: " + FAILED, result());
        // The order stays CREATED and the purchase stays owned, since it belongs to the earlier
        // account.
        assertEquals("CREATED", BackendServer.orderState("OD00000001"));
        assertEquals(1, store.owned.size());
    }

    @Test
    public void samsungsAnswersWithNoErrorObjectFailThePayAndTheCheck() throws Exception {
        loggedIn(4);
        pay("gem_60");
        assertTrue(result().endsWith(": The payment was cancelled.")); // the stand-in's cancel
        // The listeners are called directly with a null error object; both the pay and the check
        // must report the _errorVO text rather than throw.
        new PaymentListener(SamsungPayManager.getInstance()).onPayment(null, null);
        assertTrue(result().endsWith(": _errorVO =null"));
        checkOrder();
        new OwnedListListener(SamsungPayManager.getInstance()).onGetOwnedProducts(null, null);
        assertEquals("check failed: _errorVO =null", result());
    }

    @Test
    public void oneStoreAskingForALoginConnectsAgainOnceThePlayerLoggedIn() throws Exception {
        loggedIn(3);
        OneStorePay store = OneStorePay.getInstance();
        // Clearing the channel gives the wait below something to detect, as only a new successful
        // init sets it back to 3.
        store.storeChannelId = null;
        new OneStoreSetupListener(store).onSetupFinished(new IapResult(10, "login needed"));
        assertTrue(GameHost.until(() -> "3".equals(store.storeChannelId))); // set again by the init's success
    }

    @Test
    public void aReplyThatIsNotJsonFailsTestPayAndAStoresOrder() throws Exception {
        loggedIn(0);
        // The product-list and apply paths each reply with something that is not JSON, one per
        // pay, and each pay must end in the refusal text.
        for (String path : new String[] {HttpUtils.productListPath, HttpUtils.applyPath}) {
            BackendServer.proxyError(path);
            pay("gem_60");
            String failed = result();
            assertTrue(path + " " + failed, failed.endsWith(": " + FAILED));
        }
        // On OneStore only the apply reply is broken.
        loggedIn(3);
        BackendServer.proxyError(HttpUtils.applyPath);
        pay("gem_60");
        String failed = result();
        assertTrue(failed, failed.endsWith(": " + FAILED));
    }

    /**
     * Samsung's item, 1200 KRW with its display string, which the product list reports as is.
     */
    private static final String SAMSUNG_ITEM = "{\"itemId\":\"gem_60\",\"isConsumable\":true,\"itemPrice\":1200,\"itemPriceString\":\"\u20a91,200\",\"currencyCode\":\"KRW\"}";
    /**
     * Google Play's SKU for gem_60, where 990000 micros is 0.99 USD.
     */
    private static final String SKU = "{\"productId\":\"gem_60\",\"type\":\"inapp\",\"price\":\"US$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
}
