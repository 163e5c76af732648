/*
 * Receives Firebase Cloud Messaging callbacks. A new token is stored in the shared
 * PushTokenManager, and empty values are skipped. For an incoming message it logs the sender. When
 * the data payload has source equal to "cm", it notifies the customer-service listener registered
 * on ULUManager, if there is one.
 */
package com.mitetor.googlepush;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ULUOnCustomerServiceNewMessageListener;
import com.mitetor.utils.Logger;

import java.util.Map;

public class ULUFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "ULU_FMS";

    @Override
    public void onNewToken(String token) {
        saveToken(token);
    }

    private void saveToken(String token) {
        // Empty tokens are dropped here and setToken checks again, so this path never replaces a
        // stored token with an empty one.
        if (!TextUtils.isEmpty(token)) {
            PushTokenManager.getInstance().setToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.getInstance().debug(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.getInstance().debug(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                Map<String, String> data = remoteMessage.getData();

                // A missing source key or any other source value gets no handling beyond the log
                // line.
                if (data.containsKey("source") && "cm".equals(data.get("source"))) {

                    // 客服通知
                    ULUOnCustomerServiceNewMessageListener listener = ULUManager.getInstance().getOnCustomerServiceNewMessageListener();
                    if (null != listener) {
                        listener.onCustomerServiceNewMessage();
                    }
                }
            } catch (Exception e) {
                // Any exception from reading the data or from the listener is printed and
                // swallowed, so the notification payload below is still checked.
                e.printStackTrace();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only logged and triggers no other handling here.
            Logger.getInstance().debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void processToken(String token) {}
}
