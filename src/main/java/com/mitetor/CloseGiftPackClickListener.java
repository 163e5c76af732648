/*
 * Click handler that dismisses the gift pack dialog held by the shared SdkBase.
 */
package com.mitetor;

import android.view.View;

public class CloseGiftPackClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public CloseGiftPackClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View view) {
        sdk.giftPackDialog.dismiss();
    }
}
