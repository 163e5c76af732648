/*
 * Passes a Kakao link send outcome to a ULUShareListener: success calls onShareSuccess, and
 * failure passes the error result's message to onShareFailed. No response data is forwarded.
 */
package com.mitetor;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.mitetor.uluinterface.ULUShareListener;

public class KakaoLinkCallback extends ResponseCallback<KakaoLinkResponse> {
    public final SdkBase sdk;
    public final ULUShareListener shareListener;

    public KakaoLinkCallback(SdkBase sdk, ULUShareListener shareListener) {
        this.sdk = sdk;
        this.shareListener = shareListener;
    }

    @Override
    public void onSuccess(KakaoLinkResponse result) {
        shareListener.onShareSuccess();
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        shareListener.onShareFailed(errorResult.getErrorMessage());
    }
}
