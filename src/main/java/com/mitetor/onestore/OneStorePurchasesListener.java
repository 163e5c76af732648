/*
 * Handles the existing in-app purchases requested by OneStorePay.onQueryComplete and moves the
 * pending-order check state along. Only the first purchase is used: it is stored, its developer
 * payload becomes the order id, order JSON is built, checking is set, and the query strategy
 * completes. An empty list clears checking and restarts the strategy. Code 11 starts the update
 * flow, and other errors fail the strategy with the code and message.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;
import com.mitetor.CheckOrderStatus;

import java.util.List;

public class OneStorePurchasesListener implements PurchasesListener {

    public final OneStorePay payment;

    public OneStorePurchasesListener( OneStorePay payment ) {
        this.payment = payment;
    }

    @Override
    public void onPurchasesResponse(@androidx.annotation.NonNull IapResult result,
                                    @androidx.annotation.NonNull List<PurchaseData> purchaseDataList) {
        if (result.isSuccess()) {
            if (purchaseDataList.size() > 0) {
                // Only a check in START_CHECK moves to HAS_ORDER. Other states stay as they are,
                // and OneStoreConsumeListener later tests for HAS_ORDER.
                if (OneStorePay.getCheckOrderStatus( payment ) == CheckOrderStatus.START_CHECK) {
                    OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.HAS_ORDER );
                }
                OneStorePay.setPurchaseData( payment, purchaseDataList.get( 0 ) );
                OneStorePay.setOrderId( payment, OneStorePay.getPurchaseData( payment ).getDeveloperPayload() );
                // buildOrderJson runs before checking is set, so when onResume sees checking,
                // params is already filled.
                payment.buildOrderJson( OneStorePay.getPurchaseData( payment ) );
                OneStorePay.setChecking( payment, true );
                OneStorePay.getQueryStrategy( payment ).onComplete();
            } else {
                if (OneStorePay.getCheckOrderStatus( payment ) == CheckOrderStatus.START_CHECK) {
                    // NO_ORDER is replaced at once by CHECK_END, so afterwards the status reads
                    // CHECK_END, and the listener is told success with false.
                    OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.NO_ORDER );
                    OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.CHECK_END );
                    OneStorePay.getCheckOrderListener( payment ).onCheckOrderSuccess( false );
                }
                OneStorePay.setChecking( payment, false );
                OneStorePay.getQueryStrategy( payment ).onStart();
            }
        } else if (result.getResponseCode() == 11) {
            OneStorePay.onUpdateRequired( payment );
        } else {
            if (OneStorePay.getCheckOrderStatus( payment ) == CheckOrderStatus.START_CHECK) {
                OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.CHECK_END );
                OneStorePay.getCheckOrderListener( payment ).onCheckOrderFail( "queryPurchasesAsync onError11, " +
                                                                                       "onErrorSecurityException" );
            }
            int responseCode = result.getResponseCode();
            String msg = result.getMessage();
            OneStorePay.getQueryStrategy( payment ).onFail( "queryPurchasesAsync onError22, " + "responseCode:" + responseCode +
                                                                    ",message:" + msg );
        }
    }
}
