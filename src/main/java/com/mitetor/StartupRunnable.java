/*
 * Runnable that binds the advertising id service for the SDK's activity, passing the SDK itself as
 * the second argument.
 */
package com.mitetor;

public class StartupRunnable implements Runnable {
    public final SdkBase sdk;

    public StartupRunnable(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override // java.lang.Runnable
    public void run() {
        AdvertisingIdManager.getInstance().bindAdvertisingService(this.sdk.activity, this.sdk);
    }
}
