/*
 * Passes a fetched string on success, or an error message on failure.
 */
package com.mitetor.uluinterface;

public interface StringResultListener {
    void onGetSuccess(String result);
    void onGetFail(String error);
}
