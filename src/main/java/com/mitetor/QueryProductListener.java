package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

/**
 * Once a pending purchase is consumed, starts the product query of the order on host.
 */
public class QueryProductListener implements CompleteListener {
    public final BasePayManager host;

    public QueryProductListener(BasePayManager host) {
        this.host = host;
    }

    @Override
    public void onComplete() {
        host.queryProduct();
    }
}
