// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase cannot be reached
// here): a plain android.app.Service. What FCM would deliver, a test or the start command hands it:
//   - a message: build a RemoteMessage and call service.onMessageReceived(message);
//   - a new token: service.handNewToken(token), which makes it FirebaseMessaging's token and then
//     calls onNewToken(token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public final void handNewToken(String token) {
        FirebaseMessaging.token = token;
        onNewToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
