/*
 * Handles an image upload result from the Kakao network API. On success it passes the uploaded
 * image's original URL, with the stored title and description, to sdk.shareToKakao; on failure it
 * logs the error and reports a fixed message to the share listener.
 */
package com.mitetor;

import android.util.Log;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;
import com.mitetor.uluinterface.ULUShareListener;

public class ImageUploadCallback extends ResponseCallback<ImageUploadResponse> {
    public final SdkBase sdk;
    public final ULUShareListener shareListener;
    public final String title;
    public final String description;

    public ImageUploadCallback(SdkBase sdk, ULUShareListener shareListener, String title, String description) {
        this.sdk = sdk;
        this.shareListener = shareListener;
        this.title = title;
        this.description = description;
    }

    @Override
    public void onSuccess(ImageUploadResponse result) {
        // When the com.kakao.talk package is not installed, the listener is told of success here,
        // and shareToKakao is still called afterwards.
        if (!sdk.isAppInstalled("com.kakao.talk")) {
            shareListener.onShareSuccess();
        }
        Log.e("shareurl==", result.getOriginal().getUrl());
        sdk.shareToKakao(title, result.getOriginal().getUrl(), shareListener, description);
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        Log.e("errorResult==", errorResult.getErrorMessage());
        shareListener.onShareFailed("Image upload failed");
    }
}
