/*
 * Handles the Samsung IAP library's result of a purchase. A user cancel goes to the manager as a
 * cancel, and any other error as a pay failure. A consumable purchase is copied into a new
 * OwnedProductVo, the same type OwnedListListener stores, so the check parameters are built the
 * same way before manager.onResume is called.
 */
package com.mitetor.samsungpay;

import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public class PaymentListener implements OnPaymentListener {

    public final SamsungPayManager manager;

    public PaymentListener(SamsungPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVo) {
        // On failure, code 1 (user cancel) cancels the pay; any other error, or none given, fails it.
        if (null == errorVO || errorVO.getErrorCode() != 0) {
            // 1: 用户取消
            if (null != errorVO && errorVO.getErrorCode() == 1) {
                SamsungPayManager.handleUserCancel(manager);
            } else {
                SamsungPayManager.reportPayFail(manager, null == errorVO ? "_errorVO =null" : errorVO.getErrorString());
            }
        } else {
            if (null != purchaseVo) {
                Log.d(SamsungPayManager.getLogTag(manager), purchaseVo.dump());
                // A purchase that is not consumable gets no further handling here beyond the dump
                // logged above.
                if (purchaseVo.getIsConsumable()) {
                    SamsungPayManager.setOwnedProduct(manager, new OwnedProductVo());
                    // 配置需要消费的商品信息
                    SamsungPayManager.getOwnedProduct(manager).setPurchaseId(purchaseVo.getPurchaseId());
                    SamsungPayManager.getOwnedProduct(manager).setItemId(purchaseVo.getItemId());
                    // The purchase's order id is stored as the owned item's payment id.
                    SamsungPayManager.getOwnedProduct(manager).setPaymentId(purchaseVo.getOrderId());
                    SamsungPayManager.getOwnedProduct(manager).setPassThroughParam(purchaseVo.getPassThroughParam());
                    SamsungPayManager.getOwnedProduct(manager).setJsonString(purchaseVo.getJsonString());
                    // 支付成功
                    SamsungPayManager.setChecking(manager, true);
                    SamsungPayManager.buildCheckParams(manager, SamsungPayManager.getOwnedProduct(manager));
                    // The checking flag and check parameters are set before onResume, in the same
                    // order OwnedListListener uses before completing its strategy.
                    manager.onResume();
                }
            } else {
                Log.e(SamsungPayManager.getLogTag(manager), "_purchaseVo: null");
                SamsungPayManager.reportPayFail(manager, "_purchaseVo: null");
            }
        }

        // The error details are logged whenever errorVO is present, on success as well.
        if (null != errorVO) {
            Log.e(SamsungPayManager.getLogTag(manager), errorVO.dump());
        }
    }
}
