/*
 * Click callback without arguments, for listeners that need no view details.
 */
package com.mitetor.uluinterface;

public interface ClickListener {
    public void onClick();
}
