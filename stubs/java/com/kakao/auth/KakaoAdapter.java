// Stand-in for Kakao's Android SDK v1, which no registry here serves: what the app gives the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
