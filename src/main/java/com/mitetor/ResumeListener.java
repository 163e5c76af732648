package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

/**
 * On completion, continues the flow with paySuccess.
 */
public class ResumeListener implements CompleteListener {
    public final BasePayManager payFlow;

    public ResumeListener(BasePayManager ulupay) {
        payFlow = ulupay;
    }

    @Override
    public void onComplete() {
        payFlow.paySuccess();
    }
}
