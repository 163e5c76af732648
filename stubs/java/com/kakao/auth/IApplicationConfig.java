// Stand-in for Kakao's Android SDK v1, which no registry here serves: the app's context as the SDK
// reads it.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
