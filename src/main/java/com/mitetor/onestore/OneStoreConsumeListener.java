/*
 * Handles the outcome of consuming the purchase that OneStorePay.onCancel submits. Success clears
 * the checking flag and completes the pay strategy. On any failure, a pending-order check in the
 * HAS_ORDER state is ended and reported as failed, and then a pay failure is reported. Code 11
 * also starts the update-or-install flow.
 */
package com.mitetor.onestore;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseData;
import com.mitetor.CheckOrderStatus;

public class OneStoreConsumeListener implements ConsumeListener {

    public final OneStorePay payment;

    public OneStoreConsumeListener( OneStorePay payment ) {this.payment = payment;}

    @Override
    public void onConsumeResponse(@androidx.annotation.NonNull IapResult iapResult,
                                  @androidx.annotation.NonNull PurchaseData purchaseData) {
        // Clearing checking means a later onResume starts the query strategy again instead of
        // resending this order.
        if (iapResult.isSuccess()) {
            OneStorePay.setChecking( payment, false );
            OneStorePay.getPayStrategy( payment ).onComplete();
        } else if (iapResult.getResponseCode() == 11) {
            if (OneStorePay.getCheckOrderStatus( payment ) == CheckOrderStatus.HAS_ORDER) {
                OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.CHECK_END );
                OneStorePay.getCheckOrderListener( payment ).onCheckOrderFail( "consumeAsync onError, " +
                                                                                     "onErrorNeedUpdateException" );
            }
            OneStorePay.reportFailure( payment, "onErrorNeedUpdateException" );
            // Runs after the failure report. A successful update reconnects the client through
            // OneStoreConnectListener.
            OneStorePay.onUpdateRequired( payment );
        } else {
            if (OneStorePay.getCheckOrderStatus( payment ) == CheckOrderStatus.HAS_ORDER) {
                OneStorePay.setCheckOrderStatus( payment, CheckOrderStatus.CHECK_END );
                OneStorePay.getCheckOrderListener( payment ).onCheckOrderFail( "consumeAsync onError, " +
                                                                                        "onErrorRemoteException" );
            }
            // For any code other than success and 11, the message carries the full result text.
            OneStorePay.reportFailure( payment, "onErrorRemoteException：" + iapResult.toString() );
        }
    }
}
