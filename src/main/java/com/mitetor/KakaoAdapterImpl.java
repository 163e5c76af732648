/*
 * Supplies the Kakao SDK's application config: each getApplicationConfig call returns a new
 * KakaoConfig that reads the context stored here.
 */
package com.mitetor;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;

public class KakaoAdapterImpl extends KakaoAdapter {
    public final SdkBase sdk;
    public final Context context;

    public KakaoAdapterImpl(SdkBase sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public IApplicationConfig getApplicationConfig() {
        return new KakaoConfig(this);
    }
}
