// Stand-in for Google Play services' ConnectionResult: what a failed connection would report. The
// sign-in stand-in never fails to connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
