/*
 * Completion callback that reports a finished payment by calling paySuccess on the BasePayManager.
 */
package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

public class ResumeListener implements CompleteListener {
    public final BasePayManager payFlow;

    public ResumeListener(BasePayManager payFlow) {
        this.payFlow = payFlow;
    }

    @Override
    public void onComplete() {
        payFlow.paySuccess();
    }
}
