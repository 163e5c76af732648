package com.mitetor.ui;

import com.mitetor.ULUManager;

/**
 * The share picker's answer for ULUShareActivity: the picked target shares the activity's image
 * (or, without one, the text and link) to the activity's share listener; then the activity
 * closes. Closing the picker without a pick reports onShareCancel.
 */
public class ShareSelectCallback {

    public final ULUShareActivity activity;
    public final String shareLink;
    public final String shareText;

    public ShareSelectCallback(ULUShareActivity activity, String shareLink, String shareText) {
        this.activity = activity;
        this.shareLink = shareLink;
        this.shareText = shareText;
    }

    public void onSelect(ShareDialogHelper.ShareItem item) {
        ULUManager sdk = ULUManager.getInstance();
        if ("KakaoTalk".equals(item.title)) {
            if (activity.imageUri != null) {
                sdk.uploadImgToKakao(shareText, activity.imageUri, ULUShareActivity.mULUShareListener, shareLink);
            } else {
                sdk.shareToKakao(shareText, "", ULUShareActivity.mULUShareListener, shareLink);
            }
        } else if ("Facebook".equals(item.title)) {
            sdk.shareToFacebook(activity.imageUri, ULUShareActivity.mULUShareListener, shareLink);
        } else if ("Twitter".equals(item.title)) {
            sdk.shareToTwitter(shareText, activity.imageUri, ULUShareActivity.mULUShareListener);
        } else if ("Instagram".equals(item.title)) {
            sdk.shareToIns(shareText, activity.imageUri);
        }
        activity.finish();
    }

    public void onCancel() {
        if (ULUShareActivity.mULUShareListener != null) {
            ULUShareActivity.mULUShareListener.onShareCancel();
        }
        activity.finish();
    }
}
