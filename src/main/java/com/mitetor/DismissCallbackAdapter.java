package com.mitetor;

import com.mitetor.uluinterface.CompleteListener;

/**
 * Closing the listener starts a new product query on host.
 */
public class DismissCallbackAdapter implements CompleteListener {
    public final BasePayManager host;

    public DismissCallbackAdapter(BasePayManager host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        host.queryProduct();
    }
}
