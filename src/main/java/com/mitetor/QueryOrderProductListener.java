/*
 * Turns a completed step into PayManager's next one: as soon as onComplete fires, the order's
 * product is queried.
 */
package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

public class QueryOrderProductListener implements CompleteListener {
    public final PayManager payManager;

    public QueryOrderProductListener(PayManager payManager) {
        this.payManager = payManager;
    }

    @Override
    public void onComplete() {
        payManager.queryOrderProduct();
    }
}
