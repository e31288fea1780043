/*
 * Receives Firebase Cloud Messaging events: onMessageReceived turns each incoming push into a tray
 * notification through sendNotification, and onNewToken reports each fresh registration token to
 * the backend through DevicesAPI.postDevice together with device and app details. Tapping the
 * notification opens LauncherActivity with the push's action_type data value as an extra. The
 * server callback only logs its outcome, so a failed token registration is not retried here.
 */
package com.obsaza.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.api.DevicesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.User;
import com.obsaza.util.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // sendNotification is called even without a notification payload; it then returns without
        // showing anything, so data-only messages produce only the log line above.
        sendNotification(remoteMessage);
    }

    /**
     * Called when a new FCM registration token is issued.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        // The token is bundled with the OS release, the id from Utils.getDeviceId and the app
        // version into one JSON body for postDevice.
        JsonObject json = new JsonObject();
        json.addProperty("device_os_cd", 0);
        json.addProperty("device_os_version", Build.VERSION.RELEASE);
        json.addProperty("device_unique_id", Utils.getDeviceId(this));
        json.addProperty("obsaza_app_version", App.getAppVersion());
        json.addProperty("registration_token", token);

        DevicesAPI.postDevice(json, new DevicesAPI.VolleyCallback() {
            @Override
            public void onSuccess(User result) {
                Log.d(TAG, "Token sent to the server");
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "POST_DEVICE  ---> onFailure :(");
            }

            @Override
            public void onError(APIError error) {
                Log.e(TAG, "POST_DEVICE  ---> onError :(");
            }
        });
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param msg RemoteMessage to create notification from
     */
    private void sendNotification(RemoteMessage msg) {
        if (msg == null || msg.getNotification() == null || msg.getData() == null) {
            return;
        }
        // The title is fixed; only the body text comes from the notification payload.
        String title = "Obsaza";
        String body = msg.getNotification().getBody();
        // action_type comes from the data payload and is null when the server omits it, in which
        // case the extra is stored as null.
        String action_type = msg.getData().get("action_type");
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("action_type", action_type);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LauncherActivity already in the task, finishing the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every push shares request code 0: FLAG_UPDATE_CURRENT gives it this message's extras,
        // and FLAG_ONE_SHOT means it can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "1")
                        .setSmallIcon(R.drawable.ic_notification_tray)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists has no effect,
        // so doing it on every push is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new push replaces the one already in the tray rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
