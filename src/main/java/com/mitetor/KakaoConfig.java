/*
 * Application config for the Kakao SDK; getApplicationContext returns the context held by the
 * KakaoAdapterImpl it was built with.
 */
package com.mitetor;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;

public class KakaoConfig implements IApplicationConfig {
    public final KakaoAdapterImpl adapterImpl;

    public KakaoConfig(KakaoAdapterImpl adapterImpl) {
        this.adapterImpl = adapterImpl;
    }

    @Override
    public Context getApplicationContext() {
        return adapterImpl.context;
    }
}
