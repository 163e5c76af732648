package com.mitetor;

import android.view.View;

import com.mitetor.utils.ResourceUtils2;

/**
 * Agreement box of the registration dialog. Flips checkImg's tag between "0" (not agreed, which
 * RegisterSubmitClickListener refuses) and "1", with the matching image.
 */
public class CheckboxClickListener implements View.OnClickListener {
    public final SdkBase sdk;

    public CheckboxClickListener(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onClick(View v) {
        if ("1".equals(String.valueOf(sdk.checkImg.getTag()))) {
            sdk.checkImg.setImageResource(ResourceUtils2.getMipmapId("ulu__checkbox"));
            sdk.checkImg.setTag("0");
        } else {
            sdk.checkImg.setImageResource(ResourceUtils2.getMipmapId("ulu__checked"));
            sdk.checkImg.setTag("1");
        }
    }
}
