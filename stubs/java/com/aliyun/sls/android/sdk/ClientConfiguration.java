// Stand-in for Aliyun's Log Service (SLS) Android SDK, which no registry here serves: the client
// settings, kept as given.
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {
    public enum NetworkPolicy { WWAN_OR_WIFI }

    int connectionTimeout;
    int socketTimeout;
    int maxConcurrentRequest;
    int maxErrorRetry;
    boolean cachable;
    NetworkPolicy connectType = NetworkPolicy.WWAN_OR_WIFI;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    /** Logs that can't be sent are kept in the SLSDatabaseManager database. */
    public void setCachable(boolean cachable) {
        this.cachable = cachable;
    }

    public void setConnectType(NetworkPolicy connectType) {
        this.connectType = connectType;
    }
}
