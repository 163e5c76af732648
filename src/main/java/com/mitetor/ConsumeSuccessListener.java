/*
 * Completion callback that hides the loading dialog and, when an order check is pending, ends that
 * check as a success on the manager's checkOrderListener.
 */
package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.utils.Logger;

public class ConsumeSuccessListener implements CompleteListener {
    public final PayManager payManager;

    public ConsumeSuccessListener(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public void onComplete() {
        payManager.loadingDialog.dismiss();
        // Only HAS_ORDER reports, and the status is set to CHECK_END first, so a repeated call
        // reports nothing.
        if (payManager.checkOrderStatus == CheckOrderStatus.HAS_ORDER) {
            payManager.checkOrderStatus = CheckOrderStatus.CHECK_END;
            payManager.checkOrderListener.onCheckOrderSuccess(true);
        }

        Logger.getInstance().debug(payManager.tag, "init Consumption successful.");
    }
}
