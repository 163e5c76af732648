// Stand-in for Kakao's Android SDK v1, which no registry here serves: its set-up, which keeps the
// app's adapter.
package com.kakao.auth;

import android.util.Log;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter adapter) {
        KakaoSDK.adapter = adapter;
        Log.i("KakaoSDK", "initialized");
    }

    /** The adapter given to init; null before it. */
    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
