/*
 * One-call callback signalling that an operation has finished, with no result.
 */
package com.mitetor.uluinterface;

public interface CompleteListener {
    void onComplete();
}
