/*
 * Reacts to the end of consumption setup on its pay manager: it closes the progress dialog and,
 * when an order was found, marks the check as ended and reports success.
 */
package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;
import com.mitetor.utils.Logger;

public class ConsumptionInitListener implements CompleteListener
{

    public final BasePayManager owner;

    public ConsumptionInitListener(BasePayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        owner.progressDialog.dismiss();
        if(owner.checkOrderStatus == CheckOrderStatus.HAS_ORDER) {
            owner.checkOrderStatus = CheckOrderStatus.CHECK_END;
            owner.checkOrderListener.onCheckOrderSuccess(true);
        }
        Logger.getInstance().debug(owner.logTag,"init Consumption successful.");
    }
}
