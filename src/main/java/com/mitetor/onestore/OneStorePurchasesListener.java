package com.mitetor.onestore;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;
import com.mitetor.CheckOrderStatus;

import java.util.List;

/**
 * Handles the result of queryPurchasesAsync, which OneStorePay.onQueryComplete starts.
 */
public class OneStorePurchasesListener implements PurchasesListener {

    public final OneStorePay payment;

    public OneStorePurchasesListener( OneStorePay payment ) {
        this.payment = payment;
    }

    @Override
    public void onPurchasesResponse(@androidx.annotation.NonNull IapResult result,
                                    @androidx.annotation.NonNull List<PurchaseData> purchaseDataList) {
        if (result.isSuccess()) {
            // Only the first purchase in the list is restored; further entries are not used in
            // this pass.
            if (purchaseDataList.size() > 0) {
                if (OneStorePay.getPurchaseStatus( payment ) == CheckOrderStatus.START_CHECK) {
                    // getPurchaseStatus, setQueryState and the other status helpers all read or
                    // write the same checkOrderStatus field.
                    OneStorePay.setQueryState( payment, CheckOrderStatus.HAS_ORDER );
                }
                // Order matters: the payload and the order JSON are read back from purchaseData,
                // so it must be stored first.
                OneStorePay.setPurchaseData2( payment, purchaseDataList.get( 0 ) );
                OneStorePay.setDeveloperPayload2( payment, OneStorePay.getPurchaseDataOf( payment ).getDeveloperPayload() );
                payment.buildOrderJson( OneStorePay.getPurchaseDataOf( payment ) );
                OneStorePay.setRestoredFlag( payment, true );
                OneStorePay.getResultCallback( payment ).onComplete();
            } else {
                // With no purchase, an active check ends with onCheckOrderSuccess(false). Checking
                // is cleared before queryStrategy.onStart runs.
                if (OneStorePay.getCheckStatus( payment ) == CheckOrderStatus.START_CHECK) {
                    OneStorePay.setPurchaseStatus( payment, CheckOrderStatus.NO_ORDER );
                    OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.CHECK_END );
                    OneStorePay.getCheckOrderListener( payment ).onCheckOrderSuccess( false );
                }
                OneStorePay.setHasPurchase( payment, false );
                OneStorePay.getPurchaseCallback( payment ).onStart();
            }
        } else if (result.getResponseCode() == 11) {
            OneStorePay.onUpdateRequired( payment );
        } else {
            // On other errors, an active check ends with a failure. The error is then also
            // reported through queryStrategy.onFail, whether or not a check was active.
            if (OneStorePay.getQueryStatus( payment ) == CheckOrderStatus.START_CHECK) {
                OneStorePay.setOrderState( payment, CheckOrderStatus.CHECK_END );
                OneStorePay.getCheckOrderCallback( payment ).onCheckOrderFail( "queryPurchasesAsync onError11, " +
                                                                                       "onErrorSecurityException" );
            }
            int responseCode = result.getResponseCode();
            String msg = result.getMessage();
            OneStorePay.getErrorCallback( payment ).onFail( "queryPurchasesAsync onError22, " + "responseCode:" + responseCode +
                                                                    ",message:" + msg );
        }
    }
}
