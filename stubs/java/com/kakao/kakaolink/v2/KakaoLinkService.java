// Stand-in for Kakao's Android SDK v1, which no registry here serves: KakaoLink. A message goes to
// KakaoTalk as a plain share of its text, when KakaoTalk is installed; an image upload needs
// Kakao's image server, which is not here, so it always fails.
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kakao.auth.KakaoSDK;
import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;

import java.io.File;

public class KakaoLinkService {
    private static final String TAG = "KakaoLinkService";
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        if (KakaoSDK.getAdapter() == null) {
            callback.onFailure(new ErrorResult("KakaoSDK is not initialized"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, template.toText());
        intent.setPackage("com.kakao.talk");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        Log.i(TAG, "sent to KakaoTalk: " + template.toText());
        callback.onSuccess(new KakaoLinkResponse());
    }

    public void uploadImage(Context context, boolean secureResource, File imageFile, ResponseCallback<ImageUploadResponse> callback) {
        Log.i(TAG, "upload of " + imageFile + " not made");
        callback.onFailure(new ErrorResult("no Kakao image server here: " + imageFile.getName() + " not uploaded"));
    }
}
