/*
 * Handles the Samsung IAP library's list of owned, not yet consumed items and moves the manager's
 * order check on. When items exist, the first one is stored, the checking flag is set, check
 * parameters are built from it, and the query strategy completes. When there are none, the
 * strategy's onStart runs; on error, its onFail runs. A check still at START_CHECK becomes
 * HAS_ORDER when an item exists and CHECK_END otherwise.
 */
package com.mitetor.samsungpay;

import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.mitetor.CheckOrderStatus;

import java.util.ArrayList;

public class OwnedListListener implements OnGetOwnedListListener {

    public final SamsungPayManager manager;

    public OwnedListListener(SamsungPayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedProductList) {

        Log.v(SamsungPayManager.getLogTag(manager), "onGetOwnedProducts");

        if (null != errorVO && errorVO.getErrorCode() == 0) {
            Log.d(SamsungPayManager.getLogTag(manager), "onGetOwnedProducts: ");
            // 拥有的商品列表（待消耗）
            if (ownedProductList.size() > 0) {// 有需要解析的物品
                if (SamsungPayManager.getCheckOrderStatus(manager) == CheckOrderStatus.START_CHECK) {
                    // HAS_ORDER is what ConsumeListener looks for to end the check if the consume
                    // later fails.
                    SamsungPayManager.setCheckOrderStatus(manager, CheckOrderStatus.HAS_ORDER);
                }
                SamsungPayManager.setOwnedProduct(manager, ownedProductList.get(0));
                SamsungPayManager.setChecking(manager, true);
                SamsungPayManager.buildCheckParams(manager, SamsungPayManager.getOwnedProduct(manager));
                // 消耗
                SamsungPayManager.getQueryStrategy(manager).onComplete();
            } else {
                // With nothing owned, a running check ends once, reporting false. onStart runs
                // either way so the pay flow goes on.
                if (SamsungPayManager.getCheckOrderStatus(manager) == CheckOrderStatus.START_CHECK) {
                    SamsungPayManager.setCheckOrderStatus(manager, CheckOrderStatus.NO_ORDER);
                    SamsungPayManager.setCheckOrderStatus(manager, CheckOrderStatus.CHECK_END);
                    SamsungPayManager.getCheckOrderListener(manager).onCheckOrderSuccess(false);
                }
                SamsungPayManager.getQueryStrategy(manager).onStart();
            }
        } else {
            // 获取失败
            String error = null == errorVO ? "_errorVO =null" : errorVO.getErrorString();
            if (SamsungPayManager.getCheckOrderStatus(manager) == CheckOrderStatus.START_CHECK) {
                // The failed check is reported once through onCheckOrderFail, while onFail
                // fires on every failure.
                SamsungPayManager.setCheckOrderStatus(manager, CheckOrderStatus.CHECK_END);
                SamsungPayManager.getCheckOrderListener(manager).onCheckOrderFail(error);
            }
            SamsungPayManager.getQueryStrategy(manager).onFail(error);
        }
    }
}
