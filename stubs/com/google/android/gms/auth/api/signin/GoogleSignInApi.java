// Stand-in for Google sign-in's GoogleSignInApi (Auth.GoogleSignInApi; Google sign-in is a service
// that cannot be reached here).
//
// HOOK: a test or the start command hands the account to sign in with
//     GoogleSignInApi.handAccount(new GoogleSignInAccount(id, email, givenName, familyName,
//             photoUrl, idToken, serverAuthCode));
// It stays handed until handAccount(null). The app starts getSignInIntent(..) for a result; when that
// result arrives (the test delivers it to onActivityResult, any result code and data),
// getSignInResultFromIntent signs in the handed account, or, with none handed, answers a cancelled
// sign-in (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount handedAccount;

    public static synchronized void handAccount(GoogleSignInAccount account) {
        handedAccount = account;
    }

    /** The intent of the (absent) sign-in screen; no activity answers it here. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account;
        synchronized (GoogleSignInApi.class) {
            account = handedAccount;
        }
        if (account == null) {
            return new GoogleSignInResult(null, new Status(12501, "SIGN_IN_CANCELLED"));
        }
        return new GoogleSignInResult(account, new Status(0, "SUCCESS"));
    }
}
