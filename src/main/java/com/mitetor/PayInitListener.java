/*
 * Init callback for a BasePayManager. On success it logs and calls onStop and then initAll. On
 * failure it only logs and leaves the flow untouched.
 */
package com.mitetor;

import com.mitetor.uluinterface.InitListener;
import com.mitetor.utils.Logger;

public class PayInitListener implements InitListener {
    public final BasePayManager payFlow;

    public PayInitListener(BasePayManager payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public void onInitSuccess() {
        Logger.getInstance().debug(payFlow.logTag, "pay int success");

        // initAll runs only after onStop has returned, on the same thread.
        payFlow.onStop();
        payFlow.initAll();
    }

    @Override
    public void onInitFail(String errorMessage) {
        Logger.getInstance().debug(payFlow.logTag, "pay int Fail");
    }
}
