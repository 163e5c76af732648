/*
 * Turns a raw byte response into text in a chosen charset, UTF-8 by default, for subclasses that
 * implement the string onSuccess.
 */
package com.torvanex.base.http;

import java.io.UnsupportedEncodingException;

public abstract class TextProcessor extends BaseProcessor {

    private String mCharsetName = null;

    public TextProcessor() {
        this("utf-8");
    }

    public TextProcessor(String charsetName) {
        mCharsetName = charsetName;
    }

    @Override
    public void onSuccess(byte[] response) {
        try {
            // An unknown charset name is reported through onFailure instead.
            onSuccess(new String(response, mCharsetName));
        } catch (UnsupportedEncodingException e) {
            onFailure(e.toString());
        }
    }

    public abstract void onSuccess(String response);
}
