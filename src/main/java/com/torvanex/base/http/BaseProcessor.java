package com.torvanex.base.http;

/**
 * Receives the outcome of an HTTP request: the raw response body, or the error that ended it.
 */
public abstract class BaseProcessor {

    public abstract void onSuccess(byte[] response);

    public abstract void onFailure(String error);
}
