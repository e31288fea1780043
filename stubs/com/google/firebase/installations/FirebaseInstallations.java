// Stand-in for Firebase Installations (Firebase cannot be reached here): a token request fails,
// as it does on a device that cannot reach Firebase.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken(boolean forceRefresh) {
        return Tasks.forException(new IOException("Firebase Installations cannot be reached"));
    }
}
