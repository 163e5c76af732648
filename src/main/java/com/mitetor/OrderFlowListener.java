/*
 * Forwards order-flow progress to its pay manager: start triggers a product query, completion
 * calls onResume, and failure passes the message to onPayFail.
 */
package com.mitetor;

import com.mitetor.uluinterface.ProgressListener;

public class OrderFlowListener implements ProgressListener
{
    public final BasePayManager owner;

    public OrderFlowListener(BasePayManager manager) {
        this.owner = manager;
    }

    @Override
    public void onStart()
    {
        owner.queryProduct();
    }

    @Override
    public void onComplete() {
        owner.onResume();
    }

    @Override
    public void onFail(String s) {
        owner.onPayFail(s);
    }
}
