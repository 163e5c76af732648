/*
 * Init listener for PayManager. Both outcomes are logged under the owner's tag, and only success
 * goes on to call resetListeners on the owner.
 */
package com.mitetor;

import com.mitetor.uluinterface.InitListener;
import com.mitetor.utils.Logger;

public class PayInitCallback implements InitListener {
    public final PayManager owner;

    public PayInitCallback(PayManager owner) {
        this.owner = owner;
    }

    @Override // com.mitetor.uluinterface.InitListener
    public void onInitFail(String err) {
        Logger.getInstance().debug(this.owner.tag, "pay int Fail");
    }

    @Override // com.mitetor.uluinterface.InitListener
    public void onInitSuccess() {
        Logger.getInstance().debug(this.owner.tag, "pay int success");
        this.owner.resetListeners();
    }
}
