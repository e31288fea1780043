// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase cannot be reached here).
// getToken() answers the token last handed to the messaging service
// (FirebaseMessagingService.handNewToken), or null while none has been.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Set by FirebaseMessagingService.handNewToken. */
    static volatile String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Accepted; there is no service to register with. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
