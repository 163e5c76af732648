/*
 * Receives the result of requesting ReviewInfo from the Play Core manager. On success it launches
 * the in-app rating flow on the SDK's activity with that info, and on failure it only logs the
 * exception message.
 */
package com.mitetor;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final SdkBase sdk;
    public final ReviewManager manager;

    public ReviewCompleteListener(SdkBase sdk, ReviewManager manager) {
        this.sdk = sdk;
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            // The task returned by the launch call is not observed, so its outcome is not
            // reported.
            this.manager.launchReviewFlow(this.sdk.activity, reviewInfo);
            return;
        }
        Log.e("review error==", task.getException().getMessage());
    }
}
