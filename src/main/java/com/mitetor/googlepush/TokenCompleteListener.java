package com.mitetor.googlepush;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mitetor.utils.Logger;

/**
 * Stores the Firebase token once the token request completes; a failed request keeps the old one.
 */
public class TokenCompleteListener implements OnCompleteListener<String> {
    public final PushTokenManager manager;

    public TokenCompleteListener(PushTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Logger.getInstance().error(manager.tag, "token request failed: " + task.getException());
            return;
        }
        manager.setToken(task.getResult());
    }
}
