/*
 * Single callback run when an action fires, with no data or result.
 */
package com.mitetor.uluinterface;

public interface ActionCallback {
    public void onAction();
}
