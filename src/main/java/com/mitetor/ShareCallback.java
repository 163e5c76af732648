/*
 * Maps a Facebook share result onto a ULUShareListener: success, cancel and error call
 * onShareSuccess, onShareCancel and onShareFailed. On error, the stack trace is printed and the
 * exception's toString text becomes the failure message.
 */
package com.mitetor;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.mitetor.uluinterface.ULUShareListener;

public class ShareCallback implements FacebookCallback<Sharer.Result> {
    public final SdkBase sdk;
    public final ULUShareListener shareListener;

    public ShareCallback(SdkBase sdk, ULUShareListener shareListener) {
        this.sdk = sdk;
        this.shareListener = shareListener;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        shareListener.onShareSuccess();
    }

    @Override
    public void onCancel() {
        shareListener.onShareCancel();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        shareListener.onShareFailed(error.toString());

    }
}
