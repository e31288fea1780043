// Stand-in for Google sign-in's GoogleSignInAccount (a service that cannot be reached here): the
// account a test or the start command builds and hands to GoogleSignInApi.handAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Getters return exactly what the public constructor was given, even fields the sign-in options
 * never requested, which the real account leaves null.
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName,
                               Uri photoUrl, String idToken, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
