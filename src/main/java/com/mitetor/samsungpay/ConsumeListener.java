/*
 * Handles the Samsung IAP library's reply to a consume request. On success, each item with status
 * 0 clears the manager's checking flag and completes the pay strategy. On failure, an order check
 * that found an owned item is ended and reported through the check-order listener. That check is
 * in status HAS_ORDER, which OwnedListListener sets.
 */
package com.mitetor.samsungpay;

import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.mitetor.CheckOrderStatus;

import java.util.ArrayList;

/**
 * 商品消费监听
 */

public class ConsumeListener implements OnConsumePurchasedItemsListener {

    public final SamsungPayManager manager;

    public ConsumeListener(SamsungPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> purchaseItemInfoList) {
        // 回调函数正常执行
        if (errorVO.getErrorCode() == 0) {

            try {
                // A null list is skipped, and no callback fires at all.
                if (purchaseItemInfoList != null) {
                    for (ConsumeVo purchase : purchaseItemInfoList) {
                        // Each entry with status 0 calls onComplete, so n successful items fire it
                        // n times. Nonzero statuses are only logged.
                        if (0 == purchase.getStatusCode()) {
                            // 消耗成功
                            SamsungPayManager.setChecking(manager, false);
                            SamsungPayManager.getPayStrategy(manager).onComplete();
                        } else {
                            Log.e(SamsungPayManager.getLogTag(manager), "onConsumePurchasedItems: statuscode " + purchase.getStatusCode());
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from any callback is only logged, and the items after it in the
                // list are not processed.
                Log.e(SamsungPayManager.getLogTag(manager), "onConsumePurchasedItems: Exception " + e);
            }
        } else {//消耗失败
            // Only a check in HAS_ORDER is ended and reported; outside a check the failure is only
            // logged.
            if (SamsungPayManager.getCheckOrderStatus(manager) == CheckOrderStatus.HAS_ORDER) {
                SamsungPayManager.setCheckOrderStatus(manager, CheckOrderStatus.CHECK_END);
                SamsungPayManager.getCheckOrderListener(manager).onCheckOrderFail(errorVO.getErrorString());
            }
            Log.e(SamsungPayManager.getLogTag(manager), "onConsumePurchasedItem: IAP_ERROR code[" + errorVO.getErrorCode() + "], message[" + errorVO.getErrorString() + "]");
        }
    }
}
